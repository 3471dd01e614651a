package io.dcloud.common.adapter.layout;

import io.dcloud.common.util.JsonUtil;
import io.dcloud.common.util.MeasureUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the layout values of a node, computes them from a CSS-like style
 * {@link JSONObject} and reports whether they changed.
 */
public class LayoutNode {
	// Specifies the position behavior of this layout node.
	public static byte POSITION_STATIC = 0;
	public static byte POSITION_ABSOLUTE = 1;
	public static byte POSITION_DOCK = 2;
	// Specifies the dock behavior of this layout node.
	// Dock to the left of its parent.
	public static byte DOCK_LEFT = 3;
	// Dock to the right of its parent.
	public static byte DOCK_RIGHT = 4;
	// Dock to the top of its parent.
	public static byte DOCK_TOP = 5;
	// Dock to the bottom of its parent.
	public static byte DOCK_BOTTOM = 6;
	// The parent {@link LayoutNode} whose size is the scope of this layout.
	private LayoutNode parent = null;
	// Another {@link LayoutNode} used as the reference size when syncing styles.
	private LayoutNode anchor = null;
	// A layout node may contain many children layout nodes.
	private ArrayList<LayoutNode> children = null;
	// Layout values relative to its parent.
	public int left;
	public int top;
	public int width;
	public int height;
	public int right;
	public int bottom;
	public float scale = 1.0f;

	// Specifies the margin of this layout node. Only the "auto" margin is
	// interpreted.
	public String margin = String.valueOf(0);
	// Specifies the position behavior of this layout node.
	private byte positionType = POSITION_STATIC;
	// Specifies the dock behavior of this layout node.
	private byte dockType = DOCK_TOP;

	// Css style based layout supporting.
	public JSONObject style = JsonUtil.parse("{}");

	private boolean explicitOnly = false;

	public boolean enabled = true;

	/**
	 * Apply layout to every child of this node.
	 */
	private void layoutChildren() {
		if (children != null) {
			LayoutNode area = new LayoutNode();
			area.left = left;
			area.top = top;
			area.width = width;
			area.height = height;
			for (LayoutNode child : children) {
				applyPosition(area, child);
			}
		}
	}

	/**
	 * Apply layout to a child node by its position property. Docked nodes take
	 * their space out of the remaining area described by <b>layout</b>.
	 * 
	 * @param layout The node whose remaining area is shared by docked children.
	 * @param node The child node to place.
	 */
	public static void applyPosition(LayoutNode layout, LayoutNode node) {
		// The position type is kept from earlier calls when the style has no "position" key, but
		// only a "dock" position in this call moves the node.
		LayoutNode parent = node.parent;
		JSONObject style = node.style;
		boolean isDock = false;
		String position = JsonUtil.getString(style, "position");
		if (!MeasureUtil.isEmpty(position)) {
			if ("absolute".equals(position)) {
				node.positionType = POSITION_ABSOLUTE;
			} else if ("dock".equals(position)) {
				node.positionType = POSITION_DOCK;
				isDock = true;
			} else if ("static".equals(position)) {
				node.positionType = POSITION_STATIC;
			}
		}
		if (isDock) {
			String dock = JsonUtil.getString(style, "dock");
			if (!MeasureUtil.isEmpty(dock)) {
				if ("bottom".equals(dock)) {
					node.dockType = DOCK_BOTTOM;
				} else if ("top".equals(dock)) {
					node.dockType = DOCK_TOP;
				} else if ("left".equals(dock)) {
					node.dockType = DOCK_LEFT;
				} else if ("right".equals(dock)) {
					node.dockType = DOCK_RIGHT;
				}
			}

			String cssLeft = JsonUtil.getString(style, "left");
			String cssTop = JsonUtil.getString(style, "top");
			String cssWidth = JsonUtil.getString(style, "width");
			String cssHeight = JsonUtil.getString(style, "height");
			boolean hasLeft = !MeasureUtil.isEmpty(cssLeft);
			boolean hasTop = !MeasureUtil.isEmpty(cssTop);
			boolean hasWidth = !MeasureUtil.isEmpty(cssWidth);
			boolean hasHeight = !MeasureUtil.isEmpty(cssHeight);

			// A missing or unparsable size falls back to the remaining area of layout, not to the
			// parent size.
			node.width = MeasureUtil.parseSize(cssWidth, parent.width, layout.width, parent.scale);
			node.height = MeasureUtil.parseSize(cssHeight, parent.height, layout.height, parent.scale);

			// A negative parsed size is replaced by the full parent size.
			node.width = (node.width < 0) ? node.parent.width : node.width;
			node.height = (node.height < 0) ? node.parent.height : node.height;

			// newTop is parsed from "left" against the parent width and ends up in node.left;
			// newLeft is parsed from "top" and ends up in node.top.
			int newTop = MeasureUtil.parseSize(cssLeft, parent.width, layout.left, parent.scale);
			int newLeft = MeasureUtil.parseSize(cssTop, parent.height, layout.top, parent.scale);

			if (node.dockType == DOCK_BOTTOM) {
				if (hasTop && !hasHeight) {
					// Only a top offset is given, so the remaining area ends there. The node's
					// height is reduced by that offset, leaving it the part of the parent below
					// it.
					layout.height = newLeft - layout.top;
					node.height -= newLeft;
				} else {
					// The node's height is taken off the bottom of the remaining area, and the
					// node starts where that area now ends. Example: layout top 0, height 800,
					// node height 100 gives area height 700 and node top 700.
					layout.height -= node.height;
					newLeft = layout.height + layout.top;
				}
			} else if (node.dockType == DOCK_RIGHT) {
				if (hasLeft && !hasWidth) {
					layout.width = newTop - layout.left;
					node.width -= newTop;
				} else {
					layout.width -= node.width;
					newTop = layout.width + layout.left;
				}
			} else if (node.dockType == DOCK_LEFT) {
				// The node starts where the remaining area began, and the area now starts just
				// right of the node.
				newTop = layout.left;
				layout.left += node.width;
				layout.width -= node.width;
			} else if (node.dockType == DOCK_TOP) {
				// The node starts where the remaining area began, and the area now starts just
				// below the node.
				newLeft = layout.top;
				layout.top += node.height;
				layout.height -= node.height;
			}

			node.left = newTop;
			node.top = newLeft;
		}
	}

	/**
	 * Relayout this node to according to its reference parent size.
	 * 
	 * @param referenceWidth
	 * @param referenceHeight
	 */
	public void relayout(int referenceWidth, int referenceHeight) {
		this.applyStyleInBounds(style, referenceWidth, referenceHeight);
	}

	/**
	 * Copy from another {@link LayoutNode}.
	 * 
	 * @param proto The source node.
	 */
	public void copyFrom(LayoutNode proto) {
		this.scale = proto.scale;
		this.left = proto.left;
		this.top = proto.top;
		this.width = proto.width;
		this.height = proto.height;
		this.right = proto.right;
		this.bottom = proto.bottom;

		// Apply styles last.
		this.applyStyle(proto.style);
	}

	/**
	 * Put a integer value into style, either unscaled or as a percentage of
	 * the reference size.
	 * 
	 * @param key The key of the value.
	 * @param value The integer value.
	 * @param referenceSize Specifies the size of the source this object refers to.
	 * @param forceUpdate If update the style even if the style does not contain this key.
	 * @param needPercentage If use percent value.
	 */
	public void putStyleValue(String key, int value, int referenceSize, boolean forceUpdate,
			boolean needPercentage) {
		try {
			// Keys missing from the style are left out unless forceUpdate is set.
			if (!style.isNull(key) || forceUpdate) {
				// A key that already holds a percentage stays a percentage, so this is the only
				// branch that writes a scaled-down absolute value.
				if ((style.isNull(key) || !(style.getString(key).indexOf("%") >= 0)) && !needPercentage) {
					style.put(key, value / scale);
				} else {
					// Integer division truncates: value 50 with referenceSize 200 gives "25%", and
					// 55 gives "27%". A referenceSize of 0 throws ArithmeticException, which the
					// JSONException catch does not handle.
					style.put(key, value * 100 / referenceSize + "%");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Write all layout values back into the style. It is implemented based on
	 * {@link #putStyleValue(String, int, int, boolean, boolean)} method.
	 * 
	 * @param forceUpdate If update the style even if the style does not contain this key.
	 * @param needPercentage If use percent value.
	 */
	public void syncStyle(boolean forceUpdate, boolean needPercentage) {
		// Without an anchor, parent must be set before syncing.
		int parentWidth = (anchor != null) ? anchor.width : parent.width;
		int parentHeight = (anchor != null) ? anchor.height : parent.height;

		putStyleValue("left", left, parentWidth, forceUpdate, needPercentage);
		putStyleValue("top", top, parentHeight, forceUpdate, needPercentage);
		putStyleValue("width", width, parentWidth, forceUpdate, needPercentage);
		putStyleValue("height", height, parentHeight, forceUpdate, needPercentage);
		putStyleValue("right", right, parentWidth, forceUpdate, needPercentage);
		putStyleValue("bottom", bottom, parentHeight, forceUpdate, needPercentage);
	}

	/**
	 * Apply style string to change layout. It is implemented based on
	 * {@link #applyStyleInBounds(JSONObject, int, int)} method.
	 * 
	 * @param newStyle The new style.
	 * @return If any layout value changed.
	 */
	public boolean applyStyle(JSONObject newStyle) {
		// parent must be set before this call; copyFrom and reapplyStyle depend on it as well.
		return this.applyStyleInBounds(newStyle, parent.width, parent.height);
	}

	/**
	 * Merge a style into the current one, recompute the layout values and lay
	 * out the children again.
	 * 
	 * @param newStyle The new style JSONObject.
	 * @param referenceWidth
	 * @param referenceHeight
	 * @return If left, top, width or height changed.
	 */
	public boolean applyStyleInBounds(JSONObject newStyle, int referenceWidth, int referenceHeight) {
		if (newStyle != null) {
			if (this.style != null) {
				// The new keys are merged into the stored style, so keys from earlier calls stay
				// in effect and every check below reads the merged result.
				JsonUtil.merge(this.style, newStyle);
				newStyle = this.style;
			} else {
				this.style = newStyle;
			}
			boolean isLeftSet;
			boolean isRightSet;
			boolean isTopSet;
			boolean isBottomSet;
			boolean isHeightSet;
			boolean isWidthSet;

			boolean isHeightAuto = false;
			boolean isLeftAuto = false;

			// These are kept only to report a change; right and bottom are not compared.
			int oldLeft = left, oldTop = top, oldWidth = width, oldHeight = height;

			float factor = scale;
			isLeftSet = explicitOnly || !newStyle.isNull("left");
			isRightSet = explicitOnly || !newStyle.isNull("right");
			isTopSet = explicitOnly || !newStyle.isNull("top");
			isWidthSet = explicitOnly || !newStyle.isNull("width");
			isHeightSet = explicitOnly || !newStyle.isNull("height");
			isBottomSet = explicitOnly || !newStyle.isNull("bottom");

			left = MeasureUtil.parseSize(JsonUtil.getString(newStyle, "left"), referenceWidth, 0,
					factor);
			top = MeasureUtil.parseSize(JsonUtil.getString(newStyle, "top"), referenceHeight, 0,
					factor);
			// When width is set, the previous width is the fallback for an unparsable value.
			// Otherwise the full reference width is used.
			width = MeasureUtil.parseSize(JsonUtil.getString(newStyle, "width"), referenceWidth,
					isWidthSet ? width : referenceWidth, factor);
			height = MeasureUtil.parseSize(JsonUtil.getString(newStyle, "height"), referenceHeight,
					isHeightSet ? height : referenceHeight, factor);
			right = MeasureUtil.parseSize(JsonUtil.getString(newStyle, "right"), referenceWidth, right, factor);
			bottom = MeasureUtil.parseSize(JsonUtil.getString(newStyle, "bottom"), referenceHeight, bottom,
					factor);

			if (!newStyle.isNull("margin")) {
				margin = JsonUtil.getString(newStyle, "margin");
				// Only the exact value "auto" enables centering, and it does so on both axes at
				// once.
				isHeightAuto = isLeftAuto = MeasureUtil.isEquals("auto", margin);
			}

			if (isLeftSet) {
				if (!isWidthSet && isRightSet) {
					// Example: reference 400, left 10, right 30 gives width 360.
					width = referenceWidth - left - right;
				}
			} else {
				if (!isWidthSet && isRightSet) {
					// Without left or width, left becomes the negated right offset.
					left = -right;
				} else {
					if (isWidthSet && !isRightSet && isLeftAuto) {
						// Centering example: reference 400, width 100 gives left 150.
						left = (referenceWidth - width) / 2;
					} else {
						if (isWidthSet && isRightSet) {
							// Example: reference 400, width 100, right 30 gives left 270.
							left = referenceWidth - width - right;
						}
					}
				}
			}

			if (!isTopSet) {
				if (!isHeightSet && isBottomSet) {
					top = -bottom;
				} else {
					if (isHeightSet && !isBottomSet && isHeightAuto) {
						top = (referenceHeight - height) / 2;
					} else {
						if (isHeightSet && isBottomSet) {
							top = referenceHeight - height - bottom;
						}
					}
				}
			} else {
				if (!isHeightSet && isBottomSet) {
					// Example: reference 800, top 20, bottom 40 gives height 740.
					height = referenceHeight - top - bottom;
				}
			}

			// Children are placed only after this node's own values are final, because docking
			// reads this node's size.
			layoutChildren();

			return oldLeft != left || oldTop != top || oldWidth != width || oldHeight != height;
		}
		return false;
	}

	/**
	 * Add a layout node as the child of this node.
	 * 
	 * @param node
	 */
	public void addChild(LayoutNode node) {
		if (children == null) {
			children = new ArrayList<LayoutNode>();
		}
		children.add(node);
	}

	/**
	 * Remove a child node from this node.
	 * @param node
	 */
	public void removeChild(LayoutNode node) {
		if (children != null) {
			children.remove(node);
		}
	}

	/**
	 * Set the parent node of this node.
	 * 
	 * @param node The parent node.
	 */
	public void setParent(LayoutNode node) {
		parent = node;
	}

	/**
	 * Set the anchor node of this node.
	 * 
	 * @param node The anchor node.
	 */
	public void setAnchor(LayoutNode node) {
		anchor = node;
	}

	/**
	 * Apply the current style again. This method will trigger a layout change.
	 */
	public void reapplyStyle() {
		applyStyle(style);
	}

	/**
	 * Get the parent node.
	 */
	public LayoutNode getParent() {
		return parent;
	}

	/**
	 * Write the layout values back into the style keys that are already set.
	 * It is a specialized version of {@link #syncStyle(boolean, boolean)} method.
	 */
	public void refreshLayout() {
		syncStyle(false, false);
	}
}
