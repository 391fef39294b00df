/*
 * App calls init then initPosition when it builds a view, frame and paint every pass, input in
 * part order, and close when it leaves the view.
 */
package com.lunagames.pharo.core;

import com.exploringxml.xml.Node;

import javax.microedition.lcdui.Graphics;

/**
 * A part of a view, made by App.onCreateView from a part of the UI file.
 */
public interface IView
{
	void init(int viewId, int prevViewId, Node config, boolean isTopLevel);

	void initPosition(int x, int y, int width, int height);

	void close(boolean isTopLevel);

	void frame();

	void paint(Graphics g);

	void keyPressed(int key, int action);

	void pointerPressed(int x, int y);

	void pointerDragged(int x, int y);

	void pointerReleased(int x, int y);
}
