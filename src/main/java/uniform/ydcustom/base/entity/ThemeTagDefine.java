/*
 * Enumerates note tag kinds, each carrying the lowercase tag string returned by getTag.
 */
package uniform.ydcustom.base.entity;

/**
 * 读者自己笔记内容
 */
public enum ThemeTagDefine {

	H1("h1"),

	H2("h2"),

	H3("h3"),

	EXT_QUOTE("ext_quote"),

	EXT_INSCRIBED("ext_inscribed"),

	TEXT("text");

	private ThemeTagDefine(String tag) {
		this.tag = tag;
	}

	private String tag;

	public String getTag() {
		return tag;
	}
}
