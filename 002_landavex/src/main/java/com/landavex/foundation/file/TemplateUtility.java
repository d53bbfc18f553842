package com.landavex.foundation.file;

import com.landavex.foundation.utilities.StringUtility;

import de.schlichtherle.truezip.file.TFile;

import groovy.text.SimpleTemplateEngine;
import groovy.text.Template;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is a convenient helper to expand templates.
 */
public final class TemplateUtility {

    /**
     * Expands the template in the given file using the binding between variables and their values.
     * For example, you could find the following lines in the file "mytemplate.twig": <br>
     * <pre><code>
     * Hallo, my name is ${name}. This is ${text}.
     * </code></pre>
     * The expansion of <code>expandTemplate("mytemplate.twig", ["name" : "Alfred", "text" : "a man."])</code> leads to
     * the string<br>
     * <pre><code>
     * Hallo, my name is Alfred. This is a man.
     * </code></pre>
     *
     * @param fileName The file where the template text should be read from. The file must be a text file, not null.
     * @param binding The mapping of variable names to their position dependent values. Not null.
     * @return A string which holds the expanded template, null if no template text could be read.
     * @throws Exception If the template cannot be read or expanded.
     */
    public static String expandTemplate(final String fileName, final Map<String, Object> binding) throws Exception {
        assert fileName != null && fileName.length() > 0 : "Parameter 'fileName' of method 'expandTemplate' must not be empty";
        assert binding != null : "Parameter 'binding' of method 'enclosing_method' must not be null";

        final TFile file = new TFile(fileName);
        final String templateText = FileUtility.getFileContent(file);
        return expandTemplateText(templateText, binding);
    }

    /**
     * Expands the given template text using a copy of the binding. Carriage returns are removed from the result.
     */
    public static String expandTemplateText(final String templateText, final Map<String, ? extends Object> binding) throws Exception {
        if (templateText == null) {
            return null;
        }
        final SimpleTemplateEngine engine = new SimpleTemplateEngine();
        final Template template = engine.createTemplate(templateText);
        final Map<String, ? extends Object> copyOfBinding = new HashMap<>(binding);
        String result = template.make(copyOfBinding).toString();
        result = result.replaceAll("\\r", "");

        return result;
    }

    /**
     * This method is a helper for the expansion of template files into content line-by-line. Each line of the
     * expanded template becomes a separate entry of the returned list.
     *
     * @param fileName The file to read the template content from. Not null.
     * @param binding The binding to apply to the template. Not null.
     * @return A list containing all lines of the expanded template as separate strings, null if no template text could be read.
     * @throws Exception If the template cannot be read or expanded.
     */
    public static List<String> expandTemplateToLines(final String fileName, final Map<String, Object> binding) throws Exception {

        final String expandedTemplate = TemplateUtility.expandTemplate(fileName, binding);

        if (expandedTemplate == null) {
            return null;
        }

        return StringUtility.multiLineStringToList(expandedTemplate);
    }
}
