import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The walk's step at band boundaries, in map 2, whose band 3 floor (67) lies below the floors of
 * band 2 (89) and band 4 (92), and band 2's above band 1's (73).
 */
public class StepLimitTest {
	@Test
	public void stepsStopAtAHigherFloorAndCrossALowerOne() throws Exception {
		Phone.startToPrompt();
		set("currentMap", 2);
		Phone.pause(200);
		Phone.host().pauseApp();
		Phone.pause(200);
		int[] floors = (int[]) Phone.field("rowTops");

		set("playerX", floors[3]);
		set("playerY", 98);
		step("stepUp", 96);
		step("stepUp", 96);
		set("playerY", 102);
		step("stepDown", 104);
		step("stepDown", 104);

		set("playerX", floors[2]);
		set("playerY", 66);
		step("stepUp", 62);
	}

	private static void set(String name, int value) throws ReflectiveOperationException {
		Field f = GameScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(GameScreen.instance, value);
	}

	private static void step(String name, int y) throws ReflectiveOperationException {
		Method m = GameScreen.class.getDeclaredMethod(name);
		m.setAccessible(true);
		m.invoke(GameScreen.instance);
		assertEquals(name, y, Phone.integer("playerY"));
	}
}
