/*
 * Holds one car brand or series row, or, through the one-argument constructor, a letter header row
 * whose name and pinyin are the same string; the FIELD_ constants name the row keys.
 */
package soltarex.app.model;

/**
 * 车型（品牌或车系），字段名为 car.model 接口的行字段；名称只有一个字母的是索引标题行
 */
public class Car {
	public static final String FIELD_ID = "id";
	public static final String FIELD_LOGO = "logo";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_NO = "no";
	public static final String FIELD_LVL = "lvl";

	private String id;
	private String name;
	private String pinyin;
	private String logo;
	private String lvl;
	private String no;

	public Car(String id, String name, String pinyin, String logo, String lvl, String no) {
		this.id = id;
		this.name = name;
		this.pinyin = pinyin;
		this.logo = logo;
		this.lvl = lvl;
		this.no = no;
	}

	// 索引标题行，名称即字母
	public Car(String name) {
		this.name = name;
		// Pinyin equals the letter, so getPinyin on a header row returns that letter itself; logo
		// and no stay null.
		this.pinyin = name;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getNo() {
		return no;
	}
}
