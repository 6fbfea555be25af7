/*
 * A callback with one method that takes no arguments and returns nothing.
 */
package runtime;

/**
 * Told when the animation that LuaWidget.setAnimationNow started has ended.
 */
public interface AnimationListener {
	void onAnimationEnd();
}
