/*
 * Checks how TaskProgressAdapter turns a task's status and progress into the ring's label, its
 * share, its style and its colour. The adapter is built with 200 as its second argument, and
 * setStatus and setDelayStatus change the answers it gives for the same progress value.
 */
package com.zentevio.mobile.epms;

import static org.junit.Assert.assertEquals;

import com.zentevio.mobile.epms.task.TaskProgressAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The progress ring's rules: label, share of the ring, style and colour by status and progress. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = EpmsApplication.class)
public class EpmsProgressRulesTest {

	@Test
	public void runningTaskLabelsAndRing() {
		TaskProgressAdapter a = new TaskProgressAdapter(RuntimeEnvironment.getApplication(), 200);
		a.setStatus(1);
		assertEquals("未开始", a.getLabel(0));
		assertEquals("已开始", a.getLabel(10));
		assertEquals("50%", a.getLabel(50));
		assertEquals("已完成", a.getLabel(100));
		// getPercent gives the part still to do, 100 minus progress and never below zero: 0 gives
		// 100, 50 gives 50 and 150 gives 0.
		assertEquals(100, a.getPercent(0));
		assertEquals(50, a.getPercent(50));
		assertEquals(0, a.getPercent(150));
		// Style 1 marks a task that has not started, and style 0 marks one in progress.
		assertEquals(1, a.getStyle(0));
		assertEquals(0, a.getStyle(50));
		int pending = RuntimeEnvironment.getApplication().getResources().getColor(R.color.pending);
		int progress = RuntimeEnvironment.getApplication().getResources().getColor(R.color.progress);
		assertEquals(pending, a.getColor(0));
		assertEquals(progress, a.getColor(25));
	}

	@Test
	public void pausedAndFinishedTasks() {
		TaskProgressAdapter a = new TaskProgressAdapter(RuntimeEnvironment.getApplication(), 200);
		a.setStatus(0);
		// status 0 is the pause whatever the progress; the pause code 200 fills the ring
		assertEquals("暂停", a.getLabel(200));
		assertEquals("暂停", a.getLabel(40));
		assertEquals(100, a.getPercent(200));
		assertEquals(1, a.getStyle(200));
		assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.pause), a.getColor(200));
		// Status 2 switches the colour to finish, and setDelayStatus then changes the label at 100
		// to the delayed-finish text.
		a.setStatus(2);
		assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.finish), a.getColor(100));
		a.setDelayStatus();
		assertEquals("延期完成", a.getLabel(100));
	}
}
