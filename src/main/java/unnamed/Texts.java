/*
 * Holds the displayed strings as public static, non-final fields that screens read directly, so
 * any code may swap a text at run time. StartScreen draws title and startHint centred at x 120.
 * The menu's help and about dialogs are handed helpPages and aboutPages themselves, the same array
 * objects that MenuTest compares against.
 */
package unnamed;

/**
 * The game's text.
 */
public final class Texts {
	public static String title = "贪吃蛇大战";
	public static String startHint = "按任意键继续";
	public static String pauseMessage = "游戏暂停";
	public static String resumeLabel = "继续";
	public static String[][] labels = {{"音乐 开", "音乐 关"}};
	public static String levelLocked = "这条蛇还没有开通, 请在剧情模式中继续前进";
	public static String footer = "左软键跳过";
	public static String shopConfirm = "是否返回主菜单?";
	public static String bonusConfirm = "道具包已开通";
	public static String[] notReady = {"剧情模式还没有通过这一关", "请先在剧情模式中通过"};
	public static String[] introTexts = {
		"提示: 用方向键控制蛇的方向, 吃掉食物就会变长.",
		"提示: 咬住对手的身体, 对手就会失去咬住处以后的部分.",
		"提示: 按 1, 3, 5, 7, 9 键使用屏幕下方的道具.",
		"提示: 撞上墙壁或自己的身体, 本关就失败了."
	};
	public static String[][] menuTexts = {{"声音 开", "声音 关"}, {"标准", "静音", "震动"}};
	public static String[] promptTexts = {"已有游戏进度", "开始新游戏会清除进度, 是否继续?"};
	public static String[] purchaseFailed = {"购买未完成", "完整版尚未开通, 将返回主菜单"};
	public static String ok = "确定";
	public static String yes = "是";
	public static String no = "否";
	/**
	 * Three pages: the help dialog opens on the first and moves to the second on DOWN.
	 */
	public static String[] helpPages = {
		"帮助 1/3\n方向键: 控制蛇的方向\n5 键或确认键: 使用中间的道具\n左软键: 暂停菜单",
		"帮助 2/3\n吃掉食物可以变长并得分. 吃到道具图标, 对应道具的次数加一.",
		"帮助 3/3\n道具: 加速, 让对手减速, 让对手变短, 让对手停住, 护盾挡住一次撕咬."
	};
	public static String[] aboutPages = {"关于\n贪吃蛇大战\n版本 1.0"};
	public static String[] snakeNames = {"青蛇", "金蛇", "赤蛇", "白蛇", "黑蛇"};
	public static String[] snakeTexts = {
		"行动灵活的小青蛇, 专长是护盾.",
		"金色的蛇, 速度不快但很耐咬.",
		"火红的蛇, 脾气暴躁.",
		"白蛇, 善于躲避.",
		"黑蛇, 最强的对手."
	};
}
