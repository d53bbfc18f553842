package com.landavex.foundation.file;

import com.landavex.foundation.utilities.StringUtility;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An instance of this class represents a text which contains groovy {@code ${...}} expressions.
 * An instance also knows the binding of the groovy expressions and is able to resolve the text, replacing
 * the expressions by their value according to the binding.
 */
public class GroovyTemplate {
    private static final Logger LOGGER = LoggerFactory.getLogger(GroovyTemplate.class);

    private final String                              m_templateText;
    private String                                    m_resolvedText;
    private final Map<String, ? extends Object>       m_mappings;
    private String                                    m_errorMsg;

    /**
     * Constructs a new template using the given template text and the system environment.
     *
     * @param templateText The text to be resolved by the template.
     */
    public GroovyTemplate(final String templateText) {
        this(templateText, System.getenv());
    }

    /**
     * Constructs a new template using the given template text and the given mappings.
     * If a mapping does not exist for a referenced variable, then an error message is kept
     * and the resolvedText is null.
     *
     * @param templateText The text to be resolved by the template.
     * @param mappings The mappings between variable names (which occur in the templateText expressions) and their values
     */
    public GroovyTemplate(final String templateText, final Map<String, ? extends Object> mappings) {
        assert templateText != null : "Parameter 'templateText' of method 'GroovyTemplate' must not be null";
        assert mappings != null : "Parameter 'mappings' of method 'GroovyTemplate' must not be null";

        m_templateText = templateText;
        m_mappings = mappings;

        try {
            m_resolvedText = TemplateUtility.expandTemplateText(m_templateText.replace("\\", "\\\\"), m_mappings);
        }
        catch (final Throwable e) {
            m_errorMsg = "Failed to expand groovy template text: "+e.getMessage();
            LOGGER.debug(m_errorMsg);
        }
    }

    /**
     * Returns the template text.
     *
     * @return The template text.
     */
    public String getTemplateText() {
        return m_templateText;
    }

    /**
     * Returns the resolved text, i.e. the template text in which all groovy expressions have been substituted.
     * May be null if the expansion of the template failed.
     *
     * @return The resolved text.
     */
    public String getResolvedText() {
        return m_resolvedText;
    }

    /**
     * Returns the map which defines the binding between variables mentioned in the expressions and their actual values.
     *
     * @return The direct map, no copy.
     */
    public Map<String, ? extends Object> getMappings() {
        return m_mappings;
    }

    /**
     * If the expansion in the constructor threw an exception, then the
     * error message is not null and contains the message of the exception.
     * Often the error message hints on the reason.
     *
     * @return Null if no error message is available.
     */
    public String getErrorMessage() {
        return m_errorMsg;
    }

    /**
     * {@inheritDoc}
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (m_mappings == null ? 0 : m_mappings.hashCode());
        result = prime * result + (m_resolvedText == null ? 0 : m_resolvedText.hashCode());
        result = prime * result + StringUtility.harmonizeNewLineBreaks(m_templateText).hashCode();
        return result;
    }

    /**
     * Two templates are equal if all members are equal. For the template text, differences in line breaks are
     * neglected for comparison.
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;

        if (getClass() != obj.getClass()) {
            return false;
        }

        final GroovyTemplate other = (GroovyTemplate) obj;
        if (m_mappings == null) {
            if (other.m_mappings != null) {
                return false;
            }
        }
        else if (!m_mappings.equals(other.m_mappings)) {
            return false;
        }

        if (m_resolvedText == null) {
            if (other.m_resolvedText != null) {
                return false;
            }
        }
        else if (!m_resolvedText.equals(other.m_resolvedText)) {
            return false;
        }

        if (m_templateText == null && other.m_templateText != null) {
            return false;
        }
        if (!StringUtility.harmonizeNewLineBreaks(getTemplateText()).equals(
                StringUtility.harmonizeNewLineBreaks(other.getTemplateText()))) {
            return false;
        }
        return true;
    }
}
