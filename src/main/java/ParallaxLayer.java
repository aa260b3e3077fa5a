/*
 * Draws a horizontal strip made of a head image and a repeated tile image, clipped to a layer of
 * the width and height given to the constructor, and stores one value per named RMS record store.
 * drawTiledLayer lays out a back part from x = width - distant and a front part from x = width -
 * anchorX + 16, both extending right. drawTiledLayerLeft puts the head image's right edge at
 * distant and repeats tiles leftward. Both reset the clip to the full layer before returning. The
 * static helpers keep the value in record 1 of the store, adding it on the first save and
 * replacing it afterwards.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class ParallaxLayer {
	private int width;
	private int height;
	/**
	 * Two 21 by 10 tables filled in the constructor and not read in this class.
	 */
	public int[][] primaryTable;
	public int[][] secondaryTable;

	public ParallaxLayer(int w, int h) {

		primaryTable = new int[][] {
		{ 93, 83, 51, 66, 72, 63, 72, 66, 77, 71 },
				{ 80, 90, 76, 56, 76, 85, 83, 66, 70, 65 },
				{ 82, 87, 71, 76, 68, 61, 76, 91, 91, 96 },
				{ 84, 89, 64, 73, 83, 89, 79, 69, 53, 79 },
				{ 95, 89, 95, 84, 54, 74, 89, 84, 84, 79 },
				{ 90, 100, 94, 81, 69, 81, 70, 56, 56, 61 },
				{ 65, 80, 85, 91, 84, 79, 85, 100, 100, 89 },
				{ 70, 74, 64, 64, 75, 85, 95, 80, 80, 74 },
				{ 85, 75, 80, 89, 85, 89, 75, 65, 69, 69 },
				{ 88, 60, 80, 80, 64, 80, 68, 68, 84, 90 },
				{ 88, 99, 69, 79, 69, 63, 79, 73, 83, 88 },
				{ 82, 75, 71, 87, 73, 73, 62, 87, 71, 47 },
				{ 65, 88, 94, 83, 69, 83, 69, 79, 85, 68 },
				{ 83, 72, 72, 82, 92, 80, 77, 65, 85, 70 },
				{ 62, 68, 77, 68, 84, 75, 65, 75, 69, 74 },
				{ 80, 74, 66, 74, 66, 90, 82, 86, 72, 88 },
				{ 68, 60, 66, 75, 68, 88, 80, 75, 82, 86 },
				{ 77, 88, 77, 84, 75, 95, 88, 75, 82, 99 },
				{ 86, 77, 81, 76, 82, 75, 78, 89, 86, 75 },
				{ 65, 90, 95, 78, 70, 64, 56, 56, 74, 80 },
				{ 74, 64, 76, 60, 70, 75, 58, 63, 70, 64 } };

		secondaryTable = new int[][] {
		{ 67, 77, 89, 94, 63, 97, 88, 94, 83, 89 },
				{ 80, 70, 84, 84, 84, 75, 77, 73, 90, 95 },
				{ 78, 73, 89, 67, 92, 99, 84, 69, 69, 41 },
				{ 76, 71, 71, 87, 77, 71, 81, 91, 81, 81 },
				{ 65, 50, 65, 76, 84, 86, 71, 76, 76, 81 },
				{ 70, 60, 66, 61, 91, 79, 90, 104, 80, 99 },
				{ 95, 59, 75, 69, 57, 81, 75, 60, 60, 71 },
				{ 72, 86, 96, 96, 85, 55, 65, 80, 80, 86 },
				{ 75, 85, 80, 71, 55, 71, 65, 95, 91, 91 },
				{ 72, 80, 80, 80, 96, 80, 92, 92, 76, 50 },
				{ 72, 61, 71, 81, 91, 97, 81, 87, 56, 72 },
				{ 78, 85, 89, 73, 87, 87, 78, 73, 89, 89 },
				{ 78, 72, 66, 77, 91, 77, 91, 60, 75, 92 },
				{ 77, 88, 68, 78, 48, 80, 83, 95, 75, 90 },
				{ 78, 92, 83, 92, 76, 65, 95, 85, 91, 86 },
				{ 80, 86, 74, 86, 94, 70, 78, 74, 62, 72 },
				{ 92, 80, 94, 85, 92, 72, 80, 65, 78, 74 },
				{ 83, 72, 63, 76, 85, 65, 72, 85, 58, 61 },
				{ 74, 83, 79, 84, 78, 55, 82, 51, 74, 85 },
				{ 75, 70, 65, 82, 90, 96, 84, 104, 86, 80 },
				{ 86, 96, 84, 100, 70, 85, 102, 67, 90, 96 } };
		width = w;
		height = h;

	}

	public final void drawTiledLayer(Graphics g, Image wideImg, Image wideRe,
			Image backImg, Image backRe, int distant, int s, int anchorX) {

		// 背景绘制
		// 绘制边缘长度
		int edgeBackX = anchorX - 16;
		// % binds before +, so with anchorX 50, distant 100 and a 40-pixel wideImg, edgeBackX is
		// 34 and edgeBackX2, the back clip width, is 100 - 34 + 8 = 74.
		int edgeBackX2 = distant - edgeBackX + wideImg.getWidth() % 16;

		// 平铺次数
		int oNumX = (edgeBackX2 - backImg.getWidth()) / backRe.getWidth();
		// Counts truncate toward zero, and each loop draws count + 1 tiles to cover the remainder:
		// a 74-pixel back with backImg 30 and backRe 10 gives (74 - 30) / 10 = 4, so five tiles
		// span 50 pixels. A zero or negative count falls to the single-tile branch.
		int oNumX2 = (edgeBackX - wideImg.getWidth()) / wideRe.getWidth();

		// 设置裁剪区域
		g.setClip(width - distant, s, edgeBackX2, wideImg.getHeight());

		// Tiles are drawn only when the back is wider than backImg; otherwise backImg alone fills
		// the clip.
		if (edgeBackX2 > backImg.getWidth()) {
			if (oNumX > 0) {
				for (int i = 0; i <= oNumX; i++) {
					g.drawImage(backRe, width - distant + backImg.getWidth()
							+ (i) * backRe.getWidth(), s, 0);
				}
			} else {
				g.drawImage(backRe, width - distant + backImg.getWidth(), s, 0);
			}
			g.drawImage(backImg, width - distant, s, 0);
		} else {
			g.drawImage(backImg, width - distant, s, 0);
		}

		// Clears the back clip so that the unclipped front branch can draw across the whole layer.
		g.setClip(0, 0, width, height);

		// 绘制前景
		if (distant <= wideImg.getWidth()) {
			// When distant fits within wideImg, only wideImg is drawn, clipped to its own size;
			// otherwise wideImg is followed by wideRe tiles to its right.
			g.setClip(width - edgeBackX, s, wideImg.getWidth(), wideImg
					.getHeight());
			g.drawImage(wideImg, width - edgeBackX, s, 0);
		} else {
			g.drawImage(wideImg, width - edgeBackX, s, 0);

			if (oNumX2 > 0) {
				for (int i = 0; i <= oNumX2; i++) {
					g.drawImage(wideRe, width - edgeBackX + wideImg.getWidth()
							+ (i) * wideRe.getWidth(), s, 0);
				}
			} else {
				g.drawImage(wideRe, width - edgeBackX + wideImg.getWidth(), s, 0);
			}
		}
		g.setClip(0, 0, width, height);
	}

	/**
	 * Left-anchored form of the front part: wideImg ends at x = distant, tile i is drawn wideRe's
	 * width times (i + 1) further left, and when distant is within wideImg the clip shows only x
	 * from 0 to distant.
	 */
	public final void drawTiledLayerLeft(Graphics g, Image wideImg,
			Image wideRe, int distant, int s) {
		int oNumX = (distant - wideImg.getWidth()) / wideRe.getWidth();

		if (distant <= wideImg.getWidth()) {
			g.setClip(0, s, distant, wideImg.getHeight());
			g.drawImage(wideImg, distant - wideImg.getWidth(), s, 0);
		} else {
			g.drawImage(wideImg, distant - wideImg.getWidth(), s, 0);
			if (oNumX > 0) {
				for (int i = 0; i <= oNumX; i++) {
					g.drawImage(wideRe, distant - wideImg.getWidth() - wideRe
							.getWidth()
							* (i + 1), s, 0);
				}
			} else {
				g.drawImage(wideRe, distant - wideImg.getWidth() - wideRe
						.getWidth(), s, 0);
			}
		}

		g.setClip(0, 0, width, height);
	}

	/**
	 * Leaves width and height zero and both tables null, which is enough for the static record
	 * helpers.
	 */
	public ParallaxLayer() {
	}

	/**
	 * Opening with create set to true makes this call create an empty store when none exists; it
	 * returns true only when the store holds a record that could be read.
	 */
	public static boolean recordStoreExists(String name) {
		return openRecordInput(name) != null;
	}

	/**
	 * The stream wraps record 1's bytes that were already fetched, so closing the store in finally
	 * does not affect it; returns null for an empty store or on any exception.
	 */
	public static DataInputStream openRecordInput(String name) {
		RecordStore r = null;
		try {
			r = RecordStore.openRecordStore(name, true);

			if (r.getNumRecords() != 0) {
				return new DataInputStream(new ByteArrayInputStream(r.getRecord(1)));
			} else {
				return null;
			}

		} catch (Exception er) {
			er.printStackTrace();
			return null;
		} finally {
			try {
				if (r != null) {
					r.closeRecordStore();
				}
			} catch (Exception er) {
				er.printStackTrace();

			}
		}
	}

	public static void saveRecordValue(int n, String name) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(
				byteArrayOutputStream);

		try {
			// DataOutputStream.write(int) keeps only the low 8 bits, so one byte is stored; for
			// example, n = 300 is saved as 44.
			dataOutputStream.write(n);
			byte[] bytes = byteArrayOutputStream.toByteArray();
			RecordStore r = null;
			try {
				r = RecordStore.openRecordStore(name, true);
				// Record 1 is added on the first save and overwritten afterwards.
				if (r.getNumRecords() == 0) {
					r.addRecord(bytes, 0, bytes.length);
				} else {
					r.setRecord(1, bytes, 0, bytes.length);
				}
			} catch (Exception er) {
				// Store errors are printed, and the finally block still closes the store.
				er.printStackTrace();
			} finally {
				try {
					if (r != null) {
						r.closeRecordStore();
					}
				} catch (RecordStoreNotOpenException e) {
					e.printStackTrace();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
}
