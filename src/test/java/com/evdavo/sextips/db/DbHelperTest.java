/*
 * Checks DbHelper.getFactsList against the category numbers that SexTipsActivity uses. Each of
 * categories 0 to 4 must return at least three facts, all labelled with its TruthOrDareContract
 * name. CATEGORY_MORE_TIPS must return as many facts as those five together, and 6 must return
 * null.
 */
package com.evdavo.sextips.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evdavo.sextips.ui.SexTipsActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

	private final DbHelper dbHelper = new DbHelper(RuntimeEnvironment.getApplication());

	@Test
	public void eachCategoryGetsItsOwnTipsAndMoreTipsGetsAll() {
		// Indexed by SexTipsActivity's category number, so names[category] is the label expected
		// from that category; a size of 6 assumes those constants lie in 0 to 5.
		String[] names = new String[6];
		names[SexTipsActivity.CATEGORY_SEX_FOR_HIM] = TruthOrDareContract.CATEGORY_SEX_FOR_HIM;
		names[SexTipsActivity.CATEGORY_LAST_LONGER] = TruthOrDareContract.CATEGORY_LAST_LONGER;
		names[SexTipsActivity.CATEGORY_SEX_FOR_HER] = TruthOrDareContract.CATEGORY_SEX_FOR_HER;
		names[SexTipsActivity.CATEGORY_KINKY_FUN] = TruthOrDareContract.CATEGORY_KINKY_FUN;
		names[SexTipsActivity.CATEGORY_THREESOMES] = TruthOrDareContract.CATEGORY_THREESOMES;
		int all = 0;
		for (int category = 0; category < 5; category++) {
			List<Fact> facts = dbHelper.getFactsList(category);
			assertTrue(facts.size() >= 3);
			for (Fact fact : facts) {
				assertEquals(names[category], fact.category);
			}
			all += facts.size();
		}
		// Only the totals are compared; for example, five lists of 3 must give a
		// CATEGORY_MORE_TIPS list of 15.
		assertEquals(all, dbHelper.getFactsList(SexTipsActivity.CATEGORY_MORE_TIPS).size());
	}

	@Test
	public void unknownCategoryGetsNoList() {
		assertNull(dbHelper.getFactsList(6));
	}
}
