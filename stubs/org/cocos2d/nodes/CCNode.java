// Stand-in for the cocos2d-android engine (not served by any registry): the scene-graph node.
package org.cocos2d.nodes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

/**
 * This stub draws nothing; cocos2d nodes render through OpenGL each frame.
 */
public class CCNode {
	protected CCNode parent;
	protected final ArrayList<CCNode> children = new ArrayList<CCNode>();
	private int zOrder;
	private float x, y, scaleX = 1, scaleY = 1, rotation;
	/** Anchor as a fraction of the content size: the pivot of scale and rotation. */
	protected float anchorX, anchorY;
	/** False for layers, scenes and menus: their anchor is a pivot only and does not shift the position. */
	protected boolean relativeAnchor = true;
	protected CGSize contentSize = CGSize.make(0, 0);
	private boolean visible = true;
	protected boolean isRunning;
	private boolean paused;
	private final ArrayList<Method> scheduled = new ArrayList<Method>();
	private final ArrayList<CCAction> actions = new ArrayList<CCAction>();

	public void addChild(CCNode child) {
		addChild(child, 0);
	}

	/** Children stay sorted by z; equal z keeps the order of adding. */
	public void addChild(CCNode child, int z) {
		int i = children.size();
		while (i > 0 && children.get(i - 1).zOrder > z)
			i--;
		child.zOrder = z;
		child.parent = this;
		children.add(i, child);
		if (isRunning)
			child.onEnter();
	}

	public void setPosition(CGPoint p) {
		setPosition(p.x, p.y);
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public CGPoint getPosition() {
		return CGPoint.ccp(x, y);
	}

	public CGSize getContentSize() {
		return CGSize.make(contentSize.width, contentSize.height);
	}

	public void setScaleX(float s) {
		scaleX = s;
	}

	public void setScaleY(float s) {
		scaleY = s;
	}

	/** Degrees, clockwise. */
	public void setRotation(float r) {
		rotation = r;
	}

	public float getRotation() {
		return rotation;
	}

	public void setVisible(boolean v) {
		visible = v;
	}

	public boolean getVisible() {
		return visible;
	}

	/** True when this node and all its ancestors are visible. */
	protected boolean visibleInTree() {
		for (CCNode n = this; n != null; n = n.parent)
			if (!n.visible)
				return false;
		return true;
	}

	/** The content rect (0, 0, w, h) carried into the parent's space (the box around it when rotated). */
	public CGRect getBoundingBox() {
		float w = contentSize.width, h = contentSize.height;
		float[] xs = new float[4], ys = new float[4];
		for (int i = 0; i < 4; i++) {
			CGPoint p = toParent((i & 1) * w, (i >> 1) * h);
			xs[i] = p.x;
			ys[i] = p.y;
		}
		float minX = Math.min(Math.min(xs[0], xs[1]), Math.min(xs[2], xs[3]));
		float minY = Math.min(Math.min(ys[0], ys[1]), Math.min(ys[2], ys[3]));
		float maxX = Math.max(Math.max(xs[0], xs[1]), Math.max(xs[2], xs[3]));
		float maxY = Math.max(Math.max(ys[0], ys[1]), Math.max(ys[2], ys[3]));
		return CGRect.make(minX, minY, maxX - minX, maxY - minY);
	}

	/** A point of the world (GL coordinates) in this node's own space, where its content is (0, 0, w, h). */
	public CGPoint convertToNodeSpace(CGPoint world) {
		CGPoint p = parent == null ? world : parent.convertToNodeSpace(world);
		float ax = anchorX * contentSize.width, ay = anchorY * contentSize.height;
		float dx = p.x - x - (relativeAnchor ? 0 : ax), dy = p.y - y - (relativeAnchor ? 0 : ay);
		double r = Math.toRadians(rotation), c = Math.cos(r), s = Math.sin(r);
		return CGPoint.ccp((float) (dx * c - dy * s) / scaleX + ax, (float) (dx * s + dy * c) / scaleY + ay);
	}

	private CGPoint toParent(float px, float py) {
		float ax = anchorX * contentSize.width, ay = anchorY * contentSize.height;
		float lx = (px - ax) * scaleX, ly = (py - ay) * scaleY;
		double r = Math.toRadians(rotation), c = Math.cos(r), s = Math.sin(r);
		return CGPoint.ccp((float) (lx * c + ly * s) + x + (relativeAnchor ? 0 : ax),
				(float) (-lx * s + ly * c) + y + (relativeAnchor ? 0 : ay));
	}

	/** Calls the public or inherited method of that name taking a float with the frame's dt, each frame while running. */
	public void schedule(String methodName) {
		Method m = method(getClass(), methodName, float.class);
		if (!scheduled.contains(m))
			scheduled.add(m);
	}

	public void unscheduleAllSelectors() {
		scheduled.clear();
	}

	public void pauseSchedulerAndActions() {
		paused = true;
	}

	public void resumeSchedulerAndActions() {
		paused = false;
	}

	public void runAction(CCAction action) {
		action.startWithTarget(this);
		actions.add(action);
	}

	public void stopAllActions() {
		actions.clear();
	}

	public void onEnter() {
		// Unlike cocos2d, whose onEnter also resumes the node's scheduler and actions, this stub
		// leaves a paused node paused.
		isRunning = true;
		for (CCNode c : new ArrayList<CCNode>(children))
			c.onEnter();
	}

	public void onExit() {
		// In cocos2d onExit also pauses the scheduler and actions; here they stop only because
		// isRunning turns false.
		for (CCNode c : new ArrayList<CCNode>(children))
			c.onExit();
		isRunning = false;
	}

	/** Stops actions and scheduled methods here and in all children. */
	public void cleanup() {
		stopAllActions();
		unscheduleAllSelectors();
		for (CCNode c : new ArrayList<CCNode>(children))
			c.cleanup();
	}

	void collectNodes(List<CCNode> out) {
		out.add(this);
		for (CCNode c : children)
			c.collectNodes(out);
	}

	/** One frame for this node: its scheduled methods, then its actions (none while paused or not running). */
	void runFrame(float dt) {
		for (Method m : new ArrayList<Method>(scheduled)) {
			if (!isRunning || paused || !scheduled.contains(m))
				continue;
			invoke(m, this, dt);
		}
		for (CCAction a : new ArrayList<CCAction>(actions))
			if (isRunning && !paused && actions.contains(a) && a.step(dt) >= 0)
				actions.remove(a);
	}

	/** The method of that name taking one param, declared in k or a superclass, at any access. */
	public static Method method(Class<?> k, String name, Class<?> param) {
		for (Class<?> c = k; c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, param);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
			}
		}
		throw new IllegalArgumentException("no method " + name + "(" + param.getSimpleName() + ") in " + k);
	}

	/** Calls m on target with arg, rethrowing what the method throws. */
	public static void invoke(Method m, Object target, Object arg) {
		try {
			m.invoke(target, arg);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof RuntimeException)
				throw (RuntimeException) t;
			if (t instanceof Error)
				throw (Error) t;
			throw new RuntimeException(t);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
