/*
 * Only declares two enums, theme names with the single COMMON tagged common and three theme size
 * levels; it holds no state or methods.
 */
package reader.txt.model.style;

/**
 * Desc: 主题管理器
 */
public class BDBookThemeManager {

    //主题名称枚举
    public enum ThemeNameDefine{
        COMMON("common");

        private String tag;

        ThemeNameDefine(String tag){
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }

    //主题大类别枚举
    public enum ThemeLevelDefine{
        BIG,
        MEDIUM,
        SMALL
    }
}
