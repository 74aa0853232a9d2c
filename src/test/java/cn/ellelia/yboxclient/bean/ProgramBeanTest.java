/*
 * Tests how ProgramBean picks its current and next guide entries against the clock, and checks
 * that a parcelled copy keeps its name, end time, free flag, source URLs and guides. Start times
 * are built relative to now, so the tests hold whenever they run.
 */
package cn.ellelia.yboxclient.bean;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import cn.ellelia.yboxclient.YboxTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(YboxTestRunner.class)
public class ProgramBeanTest {

	/**
	 * Builds a guide entry whose start is minutesFromNow minutes from now, formatted as yyyy-MM-dd
	 * HH:mm:ss; a negative value means it has already started, so -90 is an hour and a half ago.
	 */
	private static GuideBean guide(String name, int minutesFromNow) {
		GuideBean guide = new GuideBean();
		guide.setGuideName(name);
		guide.setGuideStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
				.format(new Date(System.currentTimeMillis() + minutesFromNow * 60000L)));
		return guide;
	}

	@Test
	public void theGuideOnNowIsTheLastStarted() {
		ProgramBean program = new ProgramBean();
		program.setGuideList(new ArrayList<GuideBean>(Arrays.asList(guide("news", -90), guide("film", -30),
				guide("sport", 60))));
		// With starts at -90, -30 and +60 minutes, the last entry already begun is index 1 and the
		// first still to come is index 2.
		program.refreshGuideByNow();
		assertEquals(1, program.getCurrentGuideIndex());
		assertEquals(2, program.getNextGuideIndex());

		// When nothing has started yet, current is -1 and next is the first entry.
		program.setGuideList(new ArrayList<GuideBean>(Arrays.asList(guide("sport", 60))));
		program.refreshGuideByNow();
		assertEquals(-1, program.getCurrentGuideIndex());
		assertEquals(0, program.getNextGuideIndex());

		// A null guide list must not throw, and it leaves no current guide.
		program.setGuideList(null);
		program.refreshGuideByNow();
		assertEquals(-1, program.getCurrentGuideIndex());
	}

	@Test
	public void aHandedOverProgramKeepsItsGuidesAndSources() {
		ProgramBean program = new ProgramBean();
		program.setName("CCTV-5");
		program.setEndtime(1700000000000L);
		program.setFree(1);
		program.setUrls(Arrays.asList("http://127.0.0.1/a", "http://127.0.0.1/b"));
		program.setGuideList(new ArrayList<GuideBean>(Arrays.asList(guide("sport", 0))));
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(program, 0);
		parcel.setDataPosition(0);
		ProgramBean copy = parcel.readParcelable(ProgramBean.class.getClassLoader());
		parcel.recycle();

		assertEquals("CCTV-5", copy.getName());
		assertEquals(1700000000000L, copy.getEndtime());
		assertEquals(1, copy.getFree());
		assertEquals("http://127.0.0.1/b", copy.getUrls().get(1));
		assertEquals("sport", copy.getGuideList().get(0).getGuideName());
	}
}
