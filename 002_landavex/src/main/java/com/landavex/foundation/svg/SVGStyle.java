package com.landavex.foundation.svg;

/**
 * Style for svg element. Colors are specified in hex, e.g. #cccccc . <br>
 * No space between svg style options! <br><br>
 * 
 * Example:
 * <pre>{@code
 * new SVGStyle("#000000", "#ffffff", 1)
 * }</pre>
 */
public class SVGStyle {
	/**
	 * A null color or a width of 0 means "not set". Only the parts that are set get written.
	 */
	private String m_fill = null;
	private String m_stroke = null;
	private int m_strokeWidth = 0;


	/**
	 * Just create empty SVGStyle. Can set attributes with setter methods.
	 */
	public SVGStyle() {
	}


	/**
	 * Create SVGStyle.
	 * 
	 * @param fill fill color of svg element.
	 * @param stroke color of border of svg element.
	 * @param strokeWidth width of border of svg element.
	 * 
	 * @see SVGStyle
	 */
	public SVGStyle(String fill, String stroke, int strokeWidth) {
		assert fill != null && fill.length() > 0 : "Parameter 'fill' of method 'SVGStyle' must not be empty";
		assert stroke != null && stroke.length() > 0 : "Parameter 'stroke' of method 'SVGStyle' must not be empty";
		// These are checks that run only with assertions enabled. A width of 0 that slips through
		// is treated as unset and omitted.
		assert strokeWidth > 0 : "Parameter 'strokeWidth' of method 'SVGStyle' must be greater zero";

		m_fill = fill;
		m_stroke = stroke;
		m_strokeWidth = strokeWidth;
	}


	/**
	 * Set fill color for style.
	 * 
	 * @param fill fill color of svg element.
	 * @return this instance
	 * 
	 * @see SVGStyle
	 */
	public SVGStyle setFill(String fill) {
		assert fill != null && fill.length() > 0 : "Parameter 'fill' of method 'setFill' must not be empty";

		m_fill = fill;
		return this;
	}


	/**
	 * Set border color for style.
	 * 
	 * @param stroke color of border of svg element.
	 * @return this instance
	 * 
	 * @see SVGStyle
	 */
	public SVGStyle setStroke(String stroke) {
		assert stroke != null && stroke.length() > 0 : "Parameter 'stroke' of method 'setStroke' must not be empty";

		m_stroke = stroke;
		return this;
	}


	/**
	 * Set border width for style.
	 * 
	 * @param strokeWidth width of border of svg element.
	 * @return this instance
	 * 
	 * @see SVGStyle
	 */
	public SVGStyle setStrokeWidth(int strokeWidth) {
		assert strokeWidth > 0 : "Parameter 'strokeWidth' of method 'setStrokeWidth' must be greater zero";

		m_strokeWidth = strokeWidth;
		return this;
	}


	@Override
	public String toString() {
		return toSVG();
	}


	public String toSVG() {
		if (!hasStyle()) {
			return "";
		}

		// The leading space lets the attribute follow the element name directly, as in "<circle
		// style='...'".
		StringBuilder style = new StringBuilder(" style='");
		if (m_fill != null) {
			style.append("fill:").append(m_fill).append(";");
		}
		if (m_stroke != null) {
			style.append("stroke:").append(m_stroke).append(";");
		}
		// A width of 0 or less is left out, so a style with only colors has no stroke-width.
		if (m_strokeWidth > 0) {
			style.append("stroke-width:").append(m_strokeWidth).append(";");
		}

		assert style.toString().endsWith(";");
		// For example, "#000000", "#ffffff" and 1 give "
		// style='fill:#000000;stroke:#ffffff;stroke-width:1'".
		style.setLength(style.length() - 1); // remove last semicolon
		style.append("'");
		
		return style.toString();
	}


	private boolean hasStyle() {
		// When nothing is set, toSVG returns "", so elements get no style attribute at all.
		if (m_strokeWidth <= 0 && m_fill == null && m_stroke == null) {
			return false;
		}
		return true;
	}
}
