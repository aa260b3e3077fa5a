/*
 * Exercises ParallaxLayer's static record helpers on the emulator store "scores": absent before
 * the first save, then each save leaves exactly one record, read back as one byte.
 */
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** ParallaxLayer's record store: an empty store, one value kept in one record, the value cut to 8 bits. */
public class RecordStoreTest {
	@Test
	public void roundTrip() throws Exception {
		Phone.start();
		assertFalse(ParallaxLayer.recordStoreExists("scores"));
		assertNull(ParallaxLayer.openRecordInput("scores"));
		ParallaxLayer.saveRecordValue(7, "scores");
		assertTrue(ParallaxLayer.recordStoreExists("scores"));
		assertEquals(7, ParallaxLayer.openRecordInput("scores").read());
		ParallaxLayer.saveRecordValue(300, "scores");
		// 300 is 256 + 44, so keeping only the low 8 bits reads back 44.
		assertEquals(44, ParallaxLayer.openRecordInput("scores").read());
		RecordStore store = RecordStore.openRecordStore("scores", false);
		// The second save replaced the first record instead of adding one.
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();
	}
}
