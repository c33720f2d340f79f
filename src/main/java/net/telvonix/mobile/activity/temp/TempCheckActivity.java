/*
 * Fragment, despite its name, that acts as a menu of four tiles. Each tile opens a tool activity
 * or the notebook through an @OnClick handler, and the handlers are bound when the view is
 * inflated.
 */
package net.telvonix.mobile.activity.temp;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.BaseFragment;
import net.telvonix.mobile.note.activity.NoteActivity;

public class TempCheckActivity extends BaseFragment {
	@ViewInject(R.id.meas_tmpt)
	private LinearLayout meas_tmpt;
	@ViewInject(R.id.meas_shake)
	private LinearLayout meas_shake;
	@ViewInject(R.id.readcard)
	private LinearLayout readcard;
	@ViewInject(R.id.notebook)
	private LinearLayout notebook;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_check_temp, null);
		// Fills the @ViewInject fields and attaches the @OnClick methods by id to this inflated
		// view. The tile clicks depend on it.
		ViewUtils.inject(this, view);
		return view;
	}

	@OnClick(R.id.meas_tmpt)
	public void measureTmpt(View v) {
		// getActivity() is used as the Context, so the fragment must be attached when a tile is
		// tapped.
		startActivity(new Intent(getActivity(), MeasureTemperatureTempActivity.class));
	}

	@OnClick(R.id.meas_shake)
	public void measureShake(View v) {
		startActivity(new Intent(getActivity(), MeasureShakeTempActivity.class));
	}

	@OnClick(R.id.readcard)
	public void readCard(View v) {
		startActivity(new Intent(getActivity(), ReadCardTempActivity.class));
	}

	@OnClick(R.id.notebook)
	public void noteBook(View v) {
		startActivity(new Intent(getActivity(), NoteActivity.class));
	}
}
