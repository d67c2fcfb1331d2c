package uz.shift.colorpicker;

public final class R {
    public static final class attr {
        public static final int colors = 2130771969;
        public static final int orientation = 2130771968;
        public static final int selectedColorIndex = 2130771970;
    }
    public static final class id {
        public static final int horizontal = 2131361802;
        public static final int vertical = 2131361803;
    }
    public static final class styleable {
        public static final int LineColorPicker_colors = 1;
        public static final int LineColorPicker_orientation = 0;
        public static final int LineColorPicker_selectedColorIndex = 2;
        public static final int[] LineColorPicker = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
    }
}
