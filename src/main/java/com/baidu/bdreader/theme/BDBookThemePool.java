/*
 * Holds reading theme settings as a tree of mutable public objects: a font size pool, a spacing
 * pool and a background pool, each built eagerly so that no field starts out null. A spacing
 * lookup goes from an integer size style to a LayoutFontSizeSpacing, then from a family style to a
 * LayoutFontFamilySpacing, and then from a family name to a LayoutSpacing that holds kerning, line
 * spacing and paragraph spacing. Font sizes are looked up in two steps in the same way, by size
 * style and then by family name. Integer keys that are not recognised get a fresh zero-valued
 * object instead of null, and writes to that object are not kept in the pool.
 */
package com.baidu.bdreader.theme;

public class BDBookThemePool {
    public FontSizePool fontSizePool = new FontSizePool();
    public LayoutSpacingPool layoutSpacingPool = new LayoutSpacingPool();
    public ReadBackgroundPool readBackgroundPool = new ReadBackgroundPool();

    /**
     * Six independent background slots, each an int value that starts at 0; this class has no
     * lookup method, so callers read the fields directly.
     */
    public static class ReadBackgroundPool {
        public ReadBackground backgroundA = new ReadBackground();
        public ReadBackground backgroundB = new ReadBackground();
        public ReadBackground backgroundC = new ReadBackground();
        public ReadBackground backgroundD = new ReadBackground();
        public ReadBackground backgroundE = new ReadBackground();
        public ReadBackground backgroundF = new ReadBackground();
    }

    public static class ReadBackground {
        public int value = 0;
    }

    public static class LayoutSpacingPool {
        public LayoutFontSizeSpacing spacingDefault = new LayoutFontSizeSpacing();
        public LayoutFontSizeSpacing spacingMinus = new LayoutFontSizeSpacing();
        public LayoutFontSizeSpacing spacingPlus = new LayoutFontSizeSpacing();

        /**
         * Maps -1, 0 and 1 to the minus, default and plus entries. Any other style, for example 2,
         * gets a new, unstored instance, so settings written to it are lost.
         */
        public LayoutFontSizeSpacing getFontSizeSpacing(int fontSizeStyle) {
            if (fontSizeStyle == 0) {
                return spacingDefault;
            } else if (fontSizeStyle == -1) {
                return spacingMinus;
            } else if (fontSizeStyle == 1) {
                return spacingPlus;
            }
            return new LayoutFontSizeSpacing();
        }
    }

    public static class LayoutFontSizeSpacing {
        public LayoutFontFamilySpacing familySpacingMinus = new LayoutFontFamilySpacing();
        public LayoutFontFamilySpacing familySpacingDefault = new LayoutFontFamilySpacing();
        public LayoutFontFamilySpacing familySpacingPlus = new LayoutFontFamilySpacing();
        /**
         * Spacing tied to the size style alone, kept apart from the three family-style entries and
         * returned by getSpacing.
         */
        public LayoutSpacing spacing = new LayoutSpacing();

        /**
         * Uses the same -1/0/1 key scheme as getFontSizeSpacing, with the same throwaway empty
         * result for other values.
         */
        public LayoutFontFamilySpacing getFontFamilySpacing(int fontFamilyStyle) {
            if (fontFamilyStyle == -1) {
                return familySpacingMinus;
            } else if (fontFamilyStyle == 0) {
                return familySpacingDefault;
            } else if (fontFamilyStyle == 1) {
                return familySpacingPlus;
            }
            return new LayoutFontFamilySpacing();
        }

        public LayoutSpacing getSpacing() {
            return spacing;
        }
    }

    public static class LayoutFontFamilySpacing {
        public LayoutSpacing spacingMinus = new LayoutSpacing();
        public LayoutSpacing spacingDefault = new LayoutSpacing();
        public LayoutSpacing spacingSerif = new LayoutSpacing();
        /**
         * Not reachable through getSpacingByFamily; only getSpacing returns it.
         */
        public LayoutSpacing spacing = new LayoutSpacing();

        /**
         * Matching ignores case, so "default" also selects spacingMinus. The keys pair with fields
         * whose names do not match them: "DEFAULT" returns spacingMinus and the Noto name returns
         * spacingDefault. A null family throws NullPointerException because equalsIgnoreCase is
         * called on it.
         */
        public LayoutSpacing getSpacingByFamily(String family) {
            if (family.equalsIgnoreCase("DEFAULT")) {
                return spacingMinus;
            } else if (family.equalsIgnoreCase("NotoSerifCJKsc-Regular")) {
                return spacingDefault;
            } else if (family.equalsIgnoreCase("SourceHanSerifCN-SemiBold")) {
                return spacingSerif;
            }
            return new LayoutSpacing();
        }

        public LayoutSpacing getSpacing() {
            return spacing;
        }
    }

    public static class LayoutSpacing {
        public double kerning = 0.0;
        public double lineSpacing = 0.0;
        public double paragraphSpacing = 0.0;

        public double getKerning() {
            return kerning;
        }
        public double getLineSpacing() {
            return lineSpacing;
        }
        public double getParagraphSpacing() {
            return paragraphSpacing;
        }

        // Copies only the non-zero values of the other spacing
        public void merge(LayoutSpacing other) {
            // A null source leaves this spacing unchanged.
            if (other == null) {
                return;
            }

            // Example: this {1.0, 2.0, 3.0} merged with other {0.0, 5.0, 0.0} gives {1.0, 5.0,
            // 3.0}, because a zero in the source never overwrites a value.
            if (other.kerning != 0.0) {
                kerning = other.kerning;
            }

            if (other.lineSpacing != 0.0) {
                lineSpacing = other.lineSpacing;
            }

            if (other.paragraphSpacing != 0.0) {
                paragraphSpacing = other.paragraphSpacing;
            }
        }
    }

    public static class FontSizePool {
        public FontSize fontSizeA = new FontSize();
        public FontSize fontSizeB = new FontSize();
        public FontSize fontSizeC = new FontSize();
        public FontSize fontSizeD = new FontSize();
        public FontSize fontSizeE = new FontSize();
        public FontSize fontSizeF = new FontSize();
        public FontSize fontSizeG = new FontSize();
        public FontSize fontSizeH = new FontSize();
        /**
         * Starts at 0.0 and is only read through getScale; nothing in this class applies it to the
         * sizes.
         */
        public double scale = 0.0;

        /**
         * Eight slots keyed -1 through 6: -1 selects A, 0 selects B, and so on up to 6, which
         * selects H. Any other style returns a new FontSize whose sizes are all 0.0.
         */
        public FontSize getFontSize(int fontSizeStyle) {
            if (fontSizeStyle == -1) {
                return fontSizeA;
            } else if (fontSizeStyle == 0) {
                return fontSizeB;
            } else if (fontSizeStyle == 1) {
                return fontSizeC;
            } else if (fontSizeStyle == 2) {
                return fontSizeD;
            } else if (fontSizeStyle == 3) {
                return fontSizeE;
            } else if (fontSizeStyle == 4) {
                return fontSizeF;
            } else if (fontSizeStyle == 5) {
                return fontSizeG;
            } else if (fontSizeStyle == 6) {
                return fontSizeH;
            }
            return new FontSize();
        }

        public double getScale() {
            return scale;
        }
    }

    public static class FontSize {
        public double sizeDefault = 0.0;
        public double sizeSerif = 0.0;
        public double sizeSerifAlt = 0.0;

        /**
         * Unlike the spacing lookups, an unknown family falls back to sizeDefault and never
         * creates an object. A null family throws NullPointerException.
         */
        public double getSizeForFamily(String family) {
            if (family.equalsIgnoreCase("DEFAULT")) {
                return sizeDefault;
            } else if (family.equalsIgnoreCase("NotoSerifCJKsc-Regular")) {
                return sizeSerif;
            } else if (family.equalsIgnoreCase("SourceHanSerifCN-SemiBold")) {
                return sizeSerifAlt;
            }
            return sizeDefault;
        }
    }
}
