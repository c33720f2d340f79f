/*
 * Builds a title bar by inflating the title_view layout and binding a left button, a right button,
 * a title text and a left text view. Both buttons and the title start INVISIBLE; setting the title
 * or a button listener reveals it, while the show and hide methods toggle visibility directly.
 * Both buttons send clicks to this view's onClick, which picks the stored listener by view id. The
 * left text view instead takes an ordinary click listener directly.
 */
package net.telvonix.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.telvonix.mobile.R;

/**
 * 自定义标题控件
 */
public class TitleView extends FrameLayout implements View.OnClickListener {

    private Button backButton;

    private Button refreshButton;

    private TextView titleText;
    
    private TextView leftTextView;

    private Context context;
    /**
     *
     * @param backButtonText 返回按钮上的文字。如果不给定，则按钮上不显示文字。
     */
    public void setBackButtonText(String backButtonText){
        this.backButton.setText(backButtonText);
    }
    
    public String getLeftText(){
        
        return leftTextView.getText().toString();
    }
    
    public void setLeftText(String text){
        
        leftTextView.setText(text);
    }
    
    public void setBackButtonBackGround(int resid){
        this.backButton.setBackgroundResource(resid);
    }

    /**
     * Shows the back button as a side effect; passing null leaves it visible but inert, since
     * onClick skips a null listener.
     */
    public void setBackButtonClickListener(OnBackButtonClickListener listener){
        this.backButton.setVisibility(View.VISIBLE);
        this.onBackButtonClickListener=listener;
    }
    
    public void setLeftTextClickListener(OnClickListener listener){
        // Unlike the buttons, the left text is wired straight to the given listener rather than
        // routed through onClick.
        this.leftTextView.setOnClickListener(listener);
    }

    public void hideBackButton(){
        // INVISIBLE keeps the button's space in the layout, unlike hideLeftText, which uses GONE.
        this.backButton.setVisibility(View.INVISIBLE);
    }
    public void showBackButton(){
        this.backButton.setVisibility(View.VISIBLE);
    }

    public void setRefreshButtonText(String refreshButtonText){
        this.refreshButton.setText(refreshButtonText);
    }


    /**
     * Reads the right button's text, the one set by setRefreshButtonText.
     */
    public String getRightText(){
        
        return refreshButton.getText().toString();
    }

    public void setRefreshButtonBackGround(int resid){
        this.refreshButton.setBackgroundResource(resid);
    }
    public void setRefreshButtonClickListener(OnRefreshButtonClickListener listener){
        this.refreshButton.setVisibility(View.VISIBLE);
        this.onRefreshButtonClickListener=listener;
    }

    public void hideRefreshButton(){
        this.refreshButton.setVisibility(View.INVISIBLE);
    }
    public void showRefreshButton(){
        this.refreshButton.setVisibility(View.VISIBLE);
    }

    public void setTitle(String text){

        this.titleText.setText(text);
        this.titleText.setVisibility(View.VISIBLE);
    }
    
    public void showLeftText(){
        
        leftTextView.setVisibility(View.VISIBLE);
    }
    
    public void hideLeftText(){
        
        // GONE removes the text view from layout measurement, so neighbouring views can take its
        // space.
        leftTextView.setVisibility(View.GONE);
    }

    /**
     * Resource overload: the TextView resolves the id to a string, and like the String version
     * this also reveals the title.
     */
    public void setTitle(int resourceId){

        this.titleText.setText(resourceId);
        this.titleText.setVisibility(View.VISIBLE);
    }

    public TitleView(Context context) {
        this(context, null);
        this.context = context;
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // Don't do anything when in edit mode of visual builder for android
        if (isInEditMode()) {
            // Returning here skips inflation, so every view field stays null in the layout editor
            // and any setter would throw.
            return;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.title_view, this, true);


        backButton = (Button) findViewById(R.id.title_left_btn);
        // Buttons start hidden; they appear only after a listener setter or a show method runs.
        backButton.setVisibility(INVISIBLE);
        backButton.setOnClickListener(this);

        refreshButton = (Button) findViewById(R.id.title_right_btn);
        refreshButton.setVisibility(INVISIBLE);
        refreshButton.setOnClickListener(this);


        titleText=(TextView)findViewById(R.id.title_text);
        titleText.setVisibility(INVISIBLE);
        
        // No visibility is set here, so the left text starts as the layout defines it.
        leftTextView = (TextView) findViewById(R.id.left_text);

    }

    private OnBackButtonClickListener onBackButtonClickListener;

    private OnRefreshButtonClickListener onRefreshButtonClickListener;


    @Override
    public void onClick(View v) {
        // Dispatch by id: the left button goes to the back listener, the right one to the refresh
        // listener, and each is skipped while null.
        switch (v.getId()) {
            case R.id.title_left_btn:

                if (onBackButtonClickListener != null) {
                    onBackButtonClickListener.onClick(v);
                }
                break;
            case R.id.title_right_btn:

                if (onRefreshButtonClickListener != null) {
                    onRefreshButtonClickListener.onClick(v);
                }

                break;


        }

    }

    /**
     * 返回按钮的控制用接口
     */
    public interface OnBackButtonClickListener {
        void onClick(View view);
    }

    /**
     * 刷新按钮的控制用接口
     */
    public interface OnRefreshButtonClickListener {
        void onClick(View view);
    }

    /**
     * 获取标题视图右边的Button
     */
    public Button getRightBtn() {
        // Exposes the right button itself, letting callers change it beyond the setters here.
        return refreshButton;
    }
    
    

}
