/*
 * Stand-in for the colour picker library's listener, which no registry serves: only what the
 * settings screen calls.
 */
package uz.shift.colorpicker;

public interface OnColorChangedListener {
	void onColorChanged(int c);
}
