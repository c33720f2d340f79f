/*
 * Stand-in for the Bmob Android SDK (cn.bmob.v3), a backend service that no registry serves in the
 * form this tree calls: SaveListener, the answer of sign-up and login (BmobUser): onSuccess, or
 * onFailure with a code and message when the name is taken or no user has that name and password.
 */
package cn.bmob.v3.listener;

public abstract class SaveListener {

    public abstract void onSuccess();

    public abstract void onFailure(int code, String msg);
}
