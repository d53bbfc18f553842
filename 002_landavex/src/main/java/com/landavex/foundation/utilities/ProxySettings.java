package com.landavex.foundation.utilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ProxySettings {

  public static final String HTTP = "http://";
  public static final String HTTPS = "https://";
  public static final int DEFAULT_HTTP_PROXY_PORT = 80;

  private static final Logger LOGGER = LoggerFactory.getLogger(ProxySettings.class);

  /**
   * These strings start as "" and the setters assert non-null, because equals, hashCode, toString
   * and hasHost dereference them directly.
   */
  private String m_host = "";
  private int m_port = DEFAULT_HTTP_PROXY_PORT;
  private String m_userName = "";
  private String m_password = "";

  public ProxySettings() {

  }

  /**
   * Copies this ProxySettings
   * 
   * @return a copy of this ProxySettings
   */
  public ProxySettings copy() {

    // Copying field by field is enough since the fields are immutable strings and an int.
    final ProxySettings copy = new ProxySettings();
    copy.setHost(m_host);
    copy.setPort(m_port);
    copy.setUserName(m_userName);
    copy.setPassword(m_password);

    return copy;
  }

  /**
   * Resets this ProxySettings into its initial state which is basically empty strings for the host, user name and password and
   * DEFAULT_HTTP_PROXY_PORT as port.
   */
  public void reset() {

    m_host = "";
    m_port = DEFAULT_HTTP_PROXY_PORT;
    m_userName = "";
    m_password = "";
  }

  /**
   * @return whether this ProxySettings currently is in reset state, i.e. the host, user name and password are empty strings and
   *         its port equals DEFAULT_HTTP_PROXY_PORT
   */
  public boolean inResetState() {

    // True exactly when this equals a freshly constructed instance.
    if (m_host.equals("") && m_port == DEFAULT_HTTP_PROXY_PORT && m_userName.equals("") && m_password.equals("")) {
      return true;
    }

    return false;
  }

  /**
   * Sets the port to the given value.
   * 
   * @param port the value to set as port
   */
  public void setPort(final int port) {

    m_port = port;
  }

  /**
   * @return the port
   */
  public int getPort() {

    return m_port;
  }

  /**
   * Sets the host to the given string.
   * 
   * @param host the host to set
   */
  public void setHost(final String host) {

    assert host != null : "Parameter 'host' of method 'setHost' must not be null";

    m_host = host;
  }

  /**
   * @return the host
   */
  public String getHost() {

    return m_host;
  }

  /**
   * Sets the user name for the proxy.
   * 
   * @param user the user name to set
   */
  public void setUserName(final String user) {

    assert user != null : "Parameter 'userName' of method 'setUserName' must not be null";

    m_userName = user;
  }

  /**
   * @return the username for the proxy
   */
  public String getUserName() {

    return m_userName;
  }

  /**
   * Sets the password for authentication on the proxy.
   * 
   * @param password the password to set
   */
  public void setPassword(final String password) {

    assert password != null : "Parameter 'password' of method 'setPassword' must not be null";

    m_password = password;
  }

  /**
   * @return the password
   */
  public String getPassword() {

    return m_password;
  }

  /**
   * @return true if the host string is not empty, false otherwise
   */
  public boolean hasHost() {

    return !m_host.isEmpty();
  }

  /**
   * @return true if credentials are set, false otherwise
   */
  public boolean hasCredentials() {

    // Only the user name decides this; a password without a user name does not count as
    // credentials.
    return !m_userName.isEmpty();
  }

  /**
   * @return whether this ProxySetting are valid, this is the case when the host is not empty
   */
  public boolean isValid() {

    if (m_host == null || m_host.isEmpty()) {
      return false;
    }

    return true;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {

    final int prime = 31;
    int result = 1;
    // Uses the same four fields as equals, so equal instances get equal hash codes.
    result = prime * result + m_host.hashCode();
    result = prime * result + m_password.hashCode();
    result = prime * result + m_port;
    result = prime * result + m_userName.hashCode();
    return result;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(final Object obj) {

    if (this == obj) {
      return true;
    }

    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }

    final ProxySettings other = (ProxySettings)obj;
    if (m_host.equals(other.m_host) && m_port == other.m_port && m_userName.equals(other.m_userName) && m_password.equals(other.m_password)) {
      return true;
    }

    return false;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {

    // the end result will have the following format:
    // '<host>' [<port>] ('<username>'<,'****'>)
    // where the part in the parentheses will only be present if credentials are set

    //@formatter:off
    return new StringBuilder()
        .append("'")
        .append(m_host)
        .append("' [")
        .append(m_port)
        .append("]")
        .append(hasCredentials() ? new StringBuilder()
                                     .append(" ('")
                                     .append(m_userName)
                                     .append(!m_password.isEmpty() ? "','****'" : "'")
                                     .append(")")
                                     .toString()
                                 : "")
        .toString();
    //@formatter:on
  }

  /**
   * Creates a proxy settings instance configured with the input values. If any of the supplied
   * values are invalid (e.g. if the port cannot be parsed), the corresponding instance fields are just not set.
   * 
   * @param host the host to be set
   * @param port the port to which the proxy settings' port should be set
   * @param user the user name to be set
   * @param password the password to be set
   * @return a new instance configured with the supplied values
   */
  public static ProxySettings create(final String host, final String port, final String user, final String password) {

    final ProxySettings proxySettings = new ProxySettings();

    // A null or blank value leaves the default in place; stored values are trimmed.
    if (host != null && host.trim().length() > 0) {
      proxySettings.setHost(host.trim());
    }

    if (user != null && user.trim().length() > 0) {
      proxySettings.setUserName(user.trim());
    }

    if (password != null && password.trim().length() > 0) {
      proxySettings.setPassword(password.trim());
    }

    // A non-numeric port keeps the default 80 and only logs a warning; host, user and password are
    // already applied by then.
    try {
      if (port != null && port.trim().length() > 0) {
        final int portAsInt = Integer.parseInt(port.trim());
        proxySettings.setPort(portAsInt);
      }
    }
    catch (final NumberFormatException ex) {
      LOGGER.warn("Ignoring invalid port: " + port);
    }

    return proxySettings;
  }
}
