/*
 * Maps short keys to the game's Chinese interface text, held in one static Hashtable that the
 * constructor fills. Values come in three shapes: a single String (b_ and n_ keys), a String[] (m_
 * and t_ keys) or a String[][] (story). Each getter casts to one shape, so the key must match the
 * getter used. Missing keys give empty text instead of null.
 */
import java.util.Hashtable;

public class StringTable {
	// 保存所有的字符串
	static Hashtable table = new Hashtable();

	/**
	 * Every construction puts the same keys again into the shared static table, replacing earlier
	 * values with equal ones. Until one instance is built, the getters find nothing and return
	 * empty text.
	 */
	public StringTable() {
		// 主菜单项目
		String[] main_menu = { "新游戏", "设置", "帮助", "排行榜", "关于", "退出游戏" };
		// 副菜单项目
		String[] sub_menu = { "继续游戏", "设置", "帮助", "主菜单", "退出游戏" };
		// 结束菜单项目
		String[] over_menu = { "继续游戏", "主菜单", "退出" };
		// 关于文本
		String[] text_about = { "发行: ", "示例游戏", "工作室", "客服电话: ", "000-00000000",
				"email:", "support@", "mail.example" };
		// 设置项目
		String[] menu_set = { "声音 开", "声音 关" };
		// 添加到表中
		table.put("m_main", main_menu);
		table.put("m_game", sub_menu);
		table.put("m_over", over_menu);
		table.put("t_about", text_about);

		// 设置项目
		table.put("m_set", menu_set);

		// 帮助项目
		String[] menu_help = { "游戏简介", "玩法说明", "按键说明", "道具说明" };
		// 游戏帮助
		String[] text_help = { "在遥远的托尼亚大", "陆上，有一只由兽", "人，魔物和不死战",
				"士组成的暗黑军团，", "长期危害着大陆的", "安全，为了消灭这",
				"支暗黑军团，战士", "夏南，精灵缪婕和", "僧侣柯尔３人踏进", "了暗黑集团的根据",
				"地--暗黑森林。" };
		// 装备道具
		String[] text_item = { "武器：", "价钱不同，攻击力", "不等。", "铠甲：", "价钱不同，防御力",
				"不等", "恢复剂：", "恢复30%体力", "圣水：", "恢复100%体力" };
		// 游戏规则
		String[] text_rule = { "玩家控制主角攻击", "敌人，前进。击败", "敌人将会有一定量",
				"的金钱收入，可以", "用来在每一关中特", "殊宝箱处购买武器",
				"装备或者回复体力", "。玩家受到敌人攻", "击或者踩中陷阱将", "会损失一定体力，",
				"体力变为空则游戏", "失败" };
		// 按键
		String[] text_key = { "左软键", "呼出副菜单/确定", "右软键", "取消 / 返回", "键2 / 控制杆上",
				"上跳", "键4 / 控制杆左", "向左移动", "键5 / 控制杆中", "攻击", "键6 / 控制杆右",
				"向右移动", "键8 / 控制杆下", "打开宝箱进入商店" };
		// 客服信息和运营商
		String[] text_cs = { "客服电话: ", "000-00000000", "email:", "support@",
				"mail.example" };
		String[] text_buss = { "运营商" };
		// 添加到表中
		table.put("t_cs", text_cs);
		table.put("t_buss", text_buss);

		table.put("m_help", menu_help);
		table.put("t_help", text_help);
		table.put("t_item", text_item);
		table.put("t_rule", text_rule);
		table.put("t_key", text_key);

		// 按钮和菜单
		table.put("b_OK", "确定");
		table.put("b_cancel", "返回");
		table.put("n_main", "主菜单");
		table.put("n_game", "副菜单");
		table.put("n_over", "游戏结束");

		// 故事
		String[][] story = { { "" }, { "" }, { "" }, { "" }, { "" }, { "" },
				{ "" }, { "" }, { "" },
				{ "在三位战士的努力", "下，暗黑军团给消", "灭了，托尼亚大陆",
						"终于又恢复的和平", "而三位战士的故事",
						"将永远在托尼亚大", "陆上一代一代的传", "下去，人们都称呼",
						"他们为——英雄！" } };
		// The row index is the story stage. Rows 0 to 8 each hold one empty string, and row 9
		// holds nine lines, so getStringRows("story", 9) returns the ending text.
		table.put("story", story);
	}

	// 查找key值对应的字符串
	public String getString(String key) {
		if (table != null) {
			// A key that holds an array throws ClassCastException here rather than returning empty
			// text.
			String value = (String) table.get(key);
			if (value != null)
				return value;
			else
				return "";
		}
		return "";
	}

	// 查找key值对应的字符串数组
	public String[] getStrings(String key) {
		// A missing key gives a one-element array, so callers that read element 0 or loop over the
		// result get a blank line instead of a NullPointerException.
		final String[] empty = { "" };

		if (table != null) {

			String[] strings = (String[]) table.get(key);
			if (strings != null)
				return strings;
			else
				return empty;
		}
		return empty;
	}

	// 查找key值对应的字符串数组中第index个字符串
	public String getStringAt(String key, int index) {
		String empty = "";
		if (table != null) {
			// For a known key, an index outside the array throws ArrayIndexOutOfBoundsException; an
			// unknown key gives an empty string.
			String[] strings = (String[]) table.get(key);
			if (strings != null)
				return strings[index];
			else
				return empty;
		}
		return empty;
	}

	// 查找key值在row对应的字符串数组
	public String[] getStringRows(String key, int row) {
		final String[] empty = { "" };
		if (table != null) {

			String[][] rows = (String[][]) table.get(key);
			// A row outside the outer array throws ArrayIndexOutOfBoundsException, as an index
			// does in getStringAt.
			if (rows != null)
				return rows[row];
			else
				return empty;
		}
		return empty;
	}
}
