/*
 * Robolectric tests of Memory's games-service actions: score submission, the leaderboard screen
 * and sign-in failure. Each action is checked first while the API client is connected and then
 * after it is disconnected.
 */
package com.cyritro.CandyMemory;

import static com.cyritro.CandyMemory.Launch.memory;
import static com.cyritro.CandyMemory.Launch.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.junction.fire.engine.FireEnginePlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {
	@Test
	public void submitScoreShowsAWaitDialogThenTheResultWhenSignedIn() throws Exception {
		Memory memory = memory("{}");
		FireEnginePlayer.setScore("1234");
		// SubmitScore shows a wait dialog at once; idling the main looper delivers the result,
		// which closes that dialog and toasts submit_success.
		memory.SubmitScore();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(wait.isShowing());
		assertEquals(memory.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());

		// With the client disconnected, message 7 opens no new dialog and toasts error1.
		memory.getApiClient().disconnect();
		send(memory, 7);
		assertSame(wait, ShadowDialog.getLatestDialog());
		assertEquals(memory.getString(R.string.error1), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void message8ShowsTheLeaderboardWhenSignedIn() throws Exception {
		Memory memory = memory("{}");
		send(memory, 8);
		ShadowActivity.IntentForResult board = shadowOf(memory).getNextStartedActivityForResult();
		// The leaderboard opens for a result with request code 1 and the LEADERBOARD_ID resource
		// as its leaderboardId extra.
		assertEquals(1, board.requestCode);
		assertEquals(memory.getString(R.string.LEADERBOARD_ID), board.intent.getStringExtra("leaderboardId"));

		memory.getApiClient().disconnect();
		send(memory, 8);
		// While disconnected, message 8 starts nothing and toasts error1.
		assertNull(shadowOf(memory).getNextStartedActivityForResult());
		assertEquals(memory.getString(R.string.error1), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signInFailureToasts() throws Exception {
		Memory memory = memory("{}");
		// A failed sign-in toasts sign_fail.
		memory.onSignInFailed();
		assertEquals(memory.getString(R.string.sign_fail), ShadowToast.getTextOfLatestToast());
	}
}
