/*
 * Gives fragments the same lazily built, reusable progress dialog as BaseActivity, built on the
 * host activity; unlike that version it never sets the cancelable flag.
 */
package net.telvonix.mobile.activity;

import android.support.v4.app.Fragment;

import net.telvonix.mobile.widget.ProgressDialog;

public class BaseFragment extends Fragment {
	protected ProgressDialog progressDialog = null;// 提示框
	protected void showProgressDialog(String message) {
		if (progressDialog == null) {
			// getActivity() returns null while the fragment is detached, so this works only while
			// it is attached.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.builder();
		}
		progressDialog.setMsg(message);
		progressDialog.show();
	}

	protected void setProgressDialogMessage(String message) {
		if (progressDialog != null) {
			progressDialog.setMsg(message);
		}
	}

	protected void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
