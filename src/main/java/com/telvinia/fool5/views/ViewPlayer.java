/*
 * Builds, in code, a vertical panel for one player: a name label, a middle row holding an avatar
 * image and a card area, and a status strip beneath. All sizes come from the screen dimensions via
 * MyStaff and from Card's fixed card size, so the constructor works them out first. After
 * construction, initialize(controller, player) must be called before any status setter,
 * setSelfMode or refreshCardsLayout, because those read mPlayer or mInterfaceController.
 * setSelfMode widens the panel and the card area, then re-lays the cards. refreshCardsLayout gets
 * each card's ViewCard from the controller and places it in the card area with computed left
 * margins.
 */
package com.telvinia.fool5.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvinia.fool5.MyStaff;
import com.telvinia.fool5.R;
import com.telvinia.fool5.controllers.InterfaceController;
import com.telvinia.fool5.models.Card;
import com.telvinia.fool5.models.Player;

public class ViewPlayer extends LinearLayout {

    private TextView mTvName;
    private TextView mTvStatus;
    private ImageView mIvAvatar;
    private RelativeLayout mRlCards;
    /**
     * Width available to the card area, used by refreshCardsLayout for spacing. It equals
     * CARD_LAYOUT_WIDTH in hidden mode, or three times that minus the avatar width in self mode.
     */
    private int mCurrentWidth;
    private Player mPlayer;
    private InterfaceController mInterfaceController;
    /**
     * The mode decides how refreshCardsLayout sets each card's shirt flag: true in MODE_HIDDEN,
     * false in MODE_SELF.
     */
    private final int MODE_HIDDEN = 0, MODE_SELF = 1;

    private int mMode = MODE_HIDDEN;


    private int MAIN_WIDTH;
    private int FONT_HEIGHT;
    private int CARD_LAYOUT_WIDTH;
    private int MIDDLE_LAYOUT_HEIGHT;
    private int AVATAR_WIDTH;

    /**
     * Gives the hidden-mode panel width. setSelfMode casts the view's params to
     * RelativeLayout.LayoutParams, so params like these must be set first, replacing the
     * LinearLayout params the constructor assigns.
     */
    public RelativeLayout.LayoutParams getBaseLayoutParams() {
        return new RelativeLayout.LayoutParams(MAIN_WIDTH, LayoutParams.WRAP_CONTENT);
    }

    @SuppressLint("SetTextI18n")
    public void setAttackMode() {
        mTvStatus.setVisibility(TextView.VISIBLE);
        if (mPlayer.isBot()) {
            mTvStatus.setText(getContext().getString(R.string.state_bot_attack) + " " + getContext().getString(R.string.state_thinking));
        } else {
            mTvStatus.setText(getContext().getString(R.string.state_attack));
        }
    }

    /**
     * Unlike setAttackMode, this and the other text-only setters leave visibility as it is, so
     * their text shows only if an earlier call made the strip visible.
     */
    public void setPassingTrump() {
        mTvStatus.setText(getContext().getString(R.string.trump_passing));
    }

    @SuppressLint("SetTextI18n")
    public void setThrowMode() {
        mTvStatus.setVisibility(TextView.VISIBLE);
        if (mPlayer.isBot()) {
            mTvStatus.setText(getContext().getString(R.string.state_bot_throw) + " " + getContext().getString(R.string.state_thinking));
        } else {
            mTvStatus.setText(getContext().getString(R.string.state_throw));
        }
    }

    public void setThirdThrow() {
        mTvStatus.setText(getContext().getString(R.string.state_bot_throw));
    }

    public void setThirdAttack() {
        mTvStatus.setText(getContext().getString(R.string.state_bot_attack));
    }

    public void setThirdDefence() {
        mTvStatus.setText(getContext().getString(R.string.state_bot_defence));
    }

    public void setTakeMode() {
        mTvStatus.setVisibility(TextView.VISIBLE);
        mTvStatus.setText(getContext().getString(R.string.state_bot_take));
    }

    public void setDefenceMode() {
        mTvStatus.setVisibility(TextView.VISIBLE);
        if (mPlayer.isBot()) {
            mTvStatus.setText(getContext().getString(R.string.state_bot_defence));
        } else {
            mTvStatus.setText(getContext().getString(R.string.state_defence));
        }
    }

    public void setWaitMode() {
    }

    public void hideStatus() {
        mTvStatus.setText("");
        // INVISIBLE rather than GONE keeps the strip's height reserved, so the panel does not
        // change size as the status appears and disappears.
        mTvStatus.setVisibility(TextView.INVISIBLE);
    }

    public void setForwardMode() {
        mTvStatus.setText(getContext().getString(R.string.state_forward));
    }

    private void initialize() {
        // Example: a 1140x700 screen gives MAIN_WIDTH 300, FONT_HEIGHT 25 and AVATAR_WIDTH 100,
        // which leaves a CARD_LAYOUT_WIDTH of 200 beside the square avatar.
        MAIN_WIDTH = (int) (MyStaff.getScreenWidth() / 3.8);
        FONT_HEIGHT = MyStaff.getScreenHeight() / 28;
        AVATAR_WIDTH = MyStaff.getScreenHeight() / 7;
        MIDDLE_LAYOUT_HEIGHT = Card.CARD_HEIGHT;
        CARD_LAYOUT_WIDTH = MAIN_WIDTH - AVATAR_WIDTH;
    }

    public void initialize(InterfaceController interfaceController, Player player) {
        mPlayer = player;
        mInterfaceController = interfaceController;
        mTvName.setText(player.getName());
        mIvAvatar.setImageResource(player.getAvatarId());
    }

    public ViewPlayer(Context context) {
        super(context);

        // The dimension fields must be filled before any of the layout params below are built from
        // them.
        initialize();

        LayoutParams lp = new LayoutParams(MAIN_WIDTH, LayoutParams.WRAP_CONTENT);

        setLayoutParams(lp);
        setOrientation(VERTICAL);

        LayoutParams lpName = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mTvName = new TextView(context);
        mTvName.setLayoutParams(lpName);
        mTvName.setText("Имя");
        mTvName.setTypeface(MyStaff.getTypefaceBold());
        mTvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.05f * FONT_HEIGHT);
        mTvName.setTextColor(Color.WHITE);
        addView(mTvName);

        LinearLayout llMiddle = new LinearLayout(context);
        LayoutParams lpMiddle = new LayoutParams(LayoutParams.MATCH_PARENT, MIDDLE_LAYOUT_HEIGHT);
        llMiddle.setLayoutParams(lpMiddle);
        llMiddle.setOrientation(HORIZONTAL);
        llMiddle.setGravity(Gravity.CENTER_VERTICAL);

        mIvAvatar = new ImageView(context);
        LayoutParams lpAvatar = new LayoutParams(AVATAR_WIDTH, AVATAR_WIDTH);
        mIvAvatar.setLayoutParams(lpAvatar);
        mIvAvatar.setScaleType(ImageView.ScaleType.FIT_CENTER);
        llMiddle.addView(mIvAvatar);

        mRlCards = new RelativeLayout(context);
        LayoutParams lpRlCards = new LayoutParams(CARD_LAYOUT_WIDTH, MIDDLE_LAYOUT_HEIGHT);
        mRlCards.setLayoutParams(lpRlCards);
        mRlCards.setGravity(Gravity.CENTER_VERTICAL);
        llMiddle.addView(mRlCards);

        addView(llMiddle);

        LayoutParams lpStatus = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mTvStatus = new TextView(context);
        mTvStatus.setLayoutParams(lpStatus);
        mTvStatus.setText("");
        mTvStatus.setVisibility(INVISIBLE);
        mTvStatus.setBackgroundColor(Color.parseColor("#66000000"));
        mTvStatus.setGravity(Gravity.CENTER);
        mTvStatus.setTypeface(MyStaff.getTypefaceBold());
        mTvStatus.setTextColor(Color.WHITE);
        mTvStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_HEIGHT);
        addView(mTvStatus);

        mCurrentWidth = CARD_LAYOUT_WIDTH;
    }

    public void setSelfMode(boolean on) {

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        if(on) {
            mMode = MODE_SELF;
            lp.width = CARD_LAYOUT_WIDTH * 3;

            // With the figures above, the panel becomes 600 wide and the card area 500, since the
            // avatar still takes 100 of the row.
            mCurrentWidth = CARD_LAYOUT_WIDTH * 3 - AVATAR_WIDTH;

            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            mRlCards.getLayoutParams().width = mCurrentWidth;

        } else {
            mMode = MODE_HIDDEN;
            lp.width = MAIN_WIDTH;
            mCurrentWidth = CARD_LAYOUT_WIDTH;
            mRlCards.getLayoutParams().width = mCurrentWidth;
        }
        setLayoutParams(lp);
        // Cards are laid out again so that their spacing and shirt flags follow the new width and
        // mode.
        refreshCardsLayout();
    }

    public void refreshName() {
        mTvName.setText(mPlayer.getName());
    }

    public void refreshCardsLayout() {
        mRlCards.removeAllViews();

        // cards overlap when they don't fit side by side
        int needSpace = mCurrentWidth - (mPlayer.getCardsCount()*Card.CARD_WIDTH);
        // Example: a 300-wide area with seven 60-wide cards gives needSpace -120, so margin is
        // (300-60)/7 = 34 and the last card spans 204 to 264, inside the area. When there is room,
        // cards sit edge to edge at CARD_WIDTH steps. With zero cards needSpace is the full width,
        // so the else branch runs and nothing is divided by zero.
        int margin;
        if(needSpace < 0) {
            margin = (mCurrentWidth - Card.CARD_WIDTH) / mPlayer.getCardsCount();
        } else {
            margin = Card.CARD_WIDTH;
        }

        int counter = 0;
        for(Card card : mPlayer.getCards()) {
            if(mMode == MODE_HIDDEN) {
                card.setShirt(true);
            } else if(mMode == MODE_SELF) {
                card.setShirt(false);
            }
            ViewCard vCard = mInterfaceController.getViewCard(card);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vCard.getLayoutParams();
            vCard.setViewState(ViewCard.STATE_HAND);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            // Each card's left margin is its index times the step, so where cards overlap,
            // later-added cards draw over earlier ones.
            lp.setMargins(counter * margin, 0, 0, 0);
            vCard.setLayoutParams(lp);
            // The card view is detached from its previous container before it is added here,
            // because Android rejects adding a view that still has a parent.
            ViewCard.removeParent(vCard);
            mRlCards.addView(vCard);
            counter++;
        }



    }

}
