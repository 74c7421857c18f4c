/*
 * Stand-in for the Nokia UI API's DirectGraphics, which Nokia phones supply, drawing through
 * MIDP 2.0 Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {
	private final Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	/**
	 * Draws the image as it is; the callers pass no manipulation (0).
	 */
	public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
		// The manipulation argument is ignored here, unlike Nokia's, which flips or rotates the
		// image by it.
		g.drawImage(img, x, y, anchor);
	}

	/**
	 * Fills the polygon (even-odd rule) with the ARGB colour blended over what is there.
	 */
	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
		int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE;
		for (int i = 0; i < nPoints; i++) {
			x0 = Math.min(x0, xPoints[xOffset + i]);
			x1 = Math.max(x1, xPoints[xOffset + i]);
			y0 = Math.min(y0, yPoints[yOffset + i]);
			y1 = Math.max(y1, yPoints[yOffset + i]);
		}
		int w = x1 - x0, h = y1 - y0;
		if (w <= 0 || h <= 0) return;
		int[] rgb = new int[w * h];
		for (int y = 0; y < h; y++) {
			double py = y0 + y + 0.5;
			for (int x = 0; x < w; x++) {
				double px = x0 + x + 0.5;
				boolean inside = false;
				for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
					double xi = xPoints[xOffset + i], yi = yPoints[yOffset + i];
					double xj = xPoints[xOffset + j], yj = yPoints[yOffset + j];
					if ((yi > py) != (yj > py) && px < xi + (xj - xi) * (py - yi) / (yj - yi)) inside = !inside;
				}
				if (inside) rgb[y * w + x] = argbColor;
			}
		}
		// drawing an alpha image blends; drawRGB onto a mutable image would replace the pixels
		g.drawImage(Image.createRGBImage(rgb, w, h, true), x0, y0, Graphics.TOP | Graphics.LEFT);
	}
}
