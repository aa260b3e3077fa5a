/*
 * Loads every image the game uses into static fields, so other classes read them as GameImages
 * fields once an instance has been constructed. Some come straight from files; others are cut from
 * a loaded sheet, namely the menu button, pressed button, tab and side strip from menuBox.png and
 * the two wing halves from wing.png. Loading runs in one try block, so an IOException stops it and
 * leaves that field and all later ones null.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameImages {
	public static Image menuBackground = null;
	/**
	 * Source sheet for the menu cut-outs, read only inside the constructor.
	 */
	private static Image menuBoxImage = null;
	public static Image menuItem = null;
	public static Image menuKey = null;
	public static Image menuButton = null;
	public static Image menuButtonPressed = null;
	public static Image menuTab = null;
	public static Image menuBoxSide = null;

	public static Image gameBackground = null;
	public static Image actionPa = null;
	public static Image actionPao = null;
	public static Image actionSikao = null;
	public static Image actionStand = null;
	public static Image actionDieBody = null;
	public static Image wingImage = null;
	public static Image wingUpper = null;
	public static Image wingLower = null;

	public static Image levelImage = null;
	public static Image curLevelImage = null;
	public static Image timeImage = null;
	public static Image scoreImage = null;
	public static Image backImage = null;

	public static Image iceImage = null;
	public static Image iceBodyImage = null;
	public static Image iceSpike = null;
	public static Image iceDown = null;
	public static Image iceDownBody = null;
	public static Image tipImage = null;
	public static Image iceUpBody = null;
	public static Image pauseTipImage = null;
	public static Image textImage = null;
	public static Image failImage = null;
	public static Image logoLastImage = null;
	public static Image aboutImage = null;

	/**
	 * Assigns static fields, so each new instance reloads the images and replaces them for every
	 * reader.
	 */
	public GameImages() {
		try {
			menuBackground = Image.createImage("/menu/menuBg.png");

			menuBoxImage = Image.createImage("/menu/menuBox.png");
			menuItem = Image.createImage("/menu/menuItem.png");
			menuKey = Image.createImage("/menu/menuKey.png");
			// TRANS_ROT90 turns the 25x17 region a quarter turn, so the button image is 17 wide
			// and 25 tall.
			menuButton = Image.createImage(menuBoxImage, 0, 52, 25, 17,
					Sprite.TRANS_ROT90);
			// Same size and rotation, taken from y 75, which is 23 pixels below the normal button.
			menuButtonPressed = Image.createImage(menuBoxImage, 0, 75, 25, 17,
					Sprite.TRANS_ROT90);
			// Unrotated 20x40 region starting 9 pixels from the top.
			menuTab = Image.createImage(menuBoxImage, 0, 9, 20, 40,
					Sprite.TRANS_NONE);

			// Strip from x 25 to x 101 across the full sheet height, so the sheet must be at least
			// 101 pixels wide.
			menuBoxSide = Image.createImage(menuBoxImage, 25, 0, 76, menuBoxImage.getHeight(), Sprite.TRANS_NONE);

			// 人物
			actionPa = Image.createImage("/Action/pa.png");
			actionPao = Image.createImage("/Action/pao.png");
			actionSikao = Image.createImage("/Action/sikao.png");
			actionStand = Image.createImage("/Action/stand.png");
			actionDieBody = Image.createImage("/Action/dieBody.png");
			wingImage = Image.createImage("/Action/wing.png");
			// Top and bottom halves of the wing sheet; with an odd height the integer division
			// drops the last row, for example height 41 gives two 20-row halves starting at 0 and
			// 20.
			wingUpper = Image.createImage(wingImage, 0, 0, wingImage.getWidth(),
					wingImage.getHeight() / 2, Sprite.TRANS_NONE);
			wingLower = Image.createImage(wingImage, 0,
					wingImage.getHeight() / 2, wingImage.getWidth(),
					wingImage.getHeight() / 2, Sprite.TRANS_NONE);
			// 场景图片
			gameBackground = Image.createImage("/gameBg.png");
			levelImage = Image.createImage("/level.png");
			curLevelImage = Image.createImage("/curLevel.png");
			scoreImage = Image.createImage("/score.png");
			timeImage = Image.createImage("/time.png");
			backImage = Image.createImage("/back.png");
			tipImage = Image.createImage("/tipStr.png");
			pauseTipImage = Image.createImage("/pauseTip.png");
			textImage = Image.createImage("/imgText.png");

			iceImage = Image.createImage("/ice/ice.png");
			iceBodyImage = Image.createImage("/ice/iceBody.png");
			iceSpike = Image.createImage("/ice/bingzhui.png");
			iceDown = Image.createImage("/ice/iceDown.png");
			iceDownBody = Image.createImage("/ice/iceDownBody.png");
			iceUpBody = Image.createImage("/ice/iceUpBody.png");

			// 结束界面
			failImage = Image.createImage("/fail.png");

			// 关于图片
			logoLastImage = Image.createImage("/logo/last.png");
			aboutImage = Image.createImage("/about.png");

		} catch (IOException e) {
			// Reached on the first missing or unreadable file; the remaining fields stay null.
			e.printStackTrace();
		}

	}
}
