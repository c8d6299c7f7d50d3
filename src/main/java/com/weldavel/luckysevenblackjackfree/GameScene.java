package com.weldavel.luckysevenblackjackfree;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.weldavel.graphics.BitmapFont;
import com.weldavel.luckysevenblackjackfree.TextureManager.Texture;
import com.weldavel.graphics.TitleBar;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

public class GameScene
{
	/**
	 * Animation durations in milliseconds, compared against the per-frame elapsed time summed into
	 * elapsedMs.
	 */
	private static final float RESULT_FLY_TIME			= 750f;
	private static final float DEAL_ANIM_STEP_TIME     	= 250f;
	private static final float DEALER_ANIM_STEP_TIME   	= 1000f;
	private static final float CHIP_FLY_TIME			= 266f;

	/**
	 * Upper limit for the ante. Both the drag path and the chip-fly path clamp to it, so a 50000
	 * bet plus any chip value stays 50000.
	 */
	private static final int   CHIP_MAX					= 50000;

	// State identifiers
	private static final int STATE_MENU = 0;
	private static final int STATE_DEAL = 1;
	private static final int STATE_ACTION_MENU = 2;
	private static final int STATE_PLAY = 3;
	private static final int STATE_DEALER = 4;
	private static final int STATE_CHIP_FLY = 5;
	private static final int STATE_RESULT = 6;
	/**
	 * These values are written to the save file, so renumbering them changes how saved games load.
	 */
	private static final int STATE_RESULT_PAY = 8;

	private static final int ANIM_INCREASE_BET = 1;
	private static final int ANIM_PLAYER_DOUBLE = 2;
	private static final int ANIM_PLAYER_SPLIT = 3;
	private static final int ANIM_NEW_GAME = 4;

	private static final int SUBANIM_OFFSET_BET = 0;
	private static final int SUBANIM_FLY_TO_SIDE_BET = 1;

	private static final int RESULT_PHASE_START = 0;
	private static final int RESULT_PHASE_CHIP = 1;
	private static final int RESULT_PHASE_FINAL = 2;
	private static final int RESULT_PHASE_RETURN = 3;

	private int state;

	private int animType, animMode, animAmount;
	private int phase;
	private int winAmount, resultValue;
	private boolean settling;
	private boolean hasWin;
	private boolean sideBet;
	private int resolveTarget;
	/**
	 * Holds the 100 side-bet stake from startNewGame on, and the stake plus any bonus once one is
	 * paid.
	 */
	private int payoutShown; // amount shown on the side-bet spot
	private int bet;
	private int totalWon;
	private long elapsedMs;	

	private int screenWidth, screenHeight;

	private boolean pendingBet;
	private boolean menuHit, menuStand, menuSplit, menuDouble;

	private boolean touchDown = false;
	private boolean touchHeld = false;
	private float touchX, touchY;
	private float downX, downY;

	private ProfileManager profiles;
	private Wallet wallet;
	private SaveFlags rules;
	private Settings preferences;

	private final Texture fontTexture;
	private final TitleBar titleLabel;

	private TableScene table;
	private BettingTable tableLayout;
	private CardTableButtons buttons;
	private ChipRack chips;

	private float  chipX, chipYStart, chipYEnd;
	private boolean roundActive;

	private SoundPlayer soundPlayer;
	private Context context;

	private Handler uiHandler;
	private Handler alertHandler;

	public GameScene(Context context, TextureManager textures, Handler uiHandler, Handler alertHandler)
	{
		this.context = context;

		// Assumes the application context is a GameApplication, or this cast throws.
		final GameApplication app = (GameApplication)context.getApplicationContext();
		profiles = app.session.profiles;

		wallet = profiles.getWallet();
		rules = profiles.getRules();
		preferences = new Settings(context);

		this.uiHandler = uiHandler;
		this.alertHandler = alertHandler;

		soundPlayer = new SoundPlayer();
		soundPlayer.init(context);
		soundPlayer.load(2, R.raw.good);

		fontTexture = textures.getTexture("tex/font/v.png");		
		titleLabel = new TitleBar(new BitmapFont(fontTexture), false);
		titleLabel.setTitle("LUCKY 7");
		table = new TableScene(textures, soundPlayer, preferences, rules);
		tableLayout = new BettingTable(textures, preferences.getTableColor());
		buttons = new CardTableButtons(textures);
		chips = new ChipRack(textures);

		bet = totalWon = 0;
		roundActive = false;

		// Must run after chips and table exist, because it restores their state from the save file.
		loadState();

		wallet.updatePeak(profiles.getMoney());
	}

	public void setCardStyle(int style) {
		table.setCardStyle(style);
		preferences.setCardStyle(table.getCardStyle());
	}

	public void setViewSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		layoutScreen();
	}

	public void update(long elapsedTimeMs)
	{
		// Advance table layout animation
		tableLayout.advance(elapsedTimeMs);

		// Each state has exactly one updater. States without a case, such as an unknown value from
		// a save file, do nothing.
		switch (state) {
		case STATE_MENU:
			handleDealPress();
			break;
		case STATE_DEAL:
			playerTurnUpdate(elapsedTimeMs);
			break;
		case STATE_ACTION_MENU:
			updateActionMenu(elapsedTimeMs);
			break;
		case STATE_PLAY:
			checkHandResult(elapsedTimeMs);
			break;
		case STATE_DEALER:
			updateDealerStep(elapsedTimeMs);
			break;
		case STATE_CHIP_FLY:
			updateChipFly(elapsedTimeMs);
			break;
		case STATE_RESULT:
			updateResult(elapsedTimeMs);
			break;
		case STATE_RESULT_PAY:
			updateBonusPay(elapsedTimeMs);
			break;
		}
	}

	public void draw(GL10 gl) {
		if (!isReady()) {
			return;
		}

		gl.glEnable(GL10.GL_BLEND);
		GlUtil.setTextureMode(gl);

		tableLayout.drawTable(gl);

		// Draw chips selection panel and glow during bet mode
		if (state == STATE_MENU || (state == STATE_CHIP_FLY && animType == ANIM_INCREASE_BET)) {
			tableLayout.drawGlow(gl);
			chips.drawRack(gl);
		}

		// Draw bet chip in bet area
		if (!settling && state != STATE_RESULT) {
			drawBets(gl);
		}

		// Draw flying chip during animations
		if (state == STATE_CHIP_FLY) {
			drawFlyingChip(gl);
		}

		// Draw player / dealer hands
		table.draw(gl);

		// Draw the bonus payout or the round result chips
		if (state == STATE_RESULT_PAY) {
			drawBonusResult(gl);
		} else if (state == STATE_RESULT) {
			drawResultChips(gl);
		}

		// Draw action buttons
		drawButtons(gl);

		// Draw drag-to-place hint
		drawHoverHint(gl);

		// Title
		titleLabel.draw(gl);
	}
	
	public float getLoadProgress() {
		
		// Card sprites plus the fixed textures of the scene
		final float totalCount = table.getSpriteCount() + 2 + 5 + 3 + 1;

		// Reports complete as soon as the chip rack is ready, even if other textures are still
		// counted as loading.
		if (isReady()) {
			return 1f;
		}
		
		float loadCount = fontTexture.isLoaded() ? 1 : 0;
		loadCount += buttons.countLoadedTextures();
		loadCount += table.getSpriteCount();
		loadCount += chips.countLoadedTextures();
		loadCount += tableLayout.countLoadedTextures();
		
		return loadCount / totalCount;
	}

	public boolean isReady() {
		// Ready once the chip rack has loaded
		return chips != null ? chips.isLoaded() : false;
	}

	public void onTouchDown(float x, float y) {
		// Converts to GL coordinates with the origin at the bottom. The same flip is applied in
		// every touch handler.
		final float gy = screenHeight - y;

		titleLabel.onTouchDown(x, gy);

		if (state == STATE_MENU) {
			// Try to pick up a chip
			if (chips.selectAt(x, gy)) {
				touchDown = true;
				touchHeld = false;
				downX = x;
				downY = gy;
			} else if (tableLayout.touchesLeft(x, gy)) {
				increaseBet();
			} else if (tableLayout.touchesRight(x, gy)) {
				placeSideBet();
			} else {
				// The buttons only respond with something on the table
				if (bet <= 0 && !sideBet) {
					return;
				}

				int button;
				if (!roundActive) {
					button = buttons.hitTestPrimary(x, gy);
				} else {
					button = buttons.hitTestTopButtons(x, gy);
				}

				if (button == -1) {
					return;
				} else if (button == 1) {
					resetRound();
				} else {
					if (bet > 0) {
						// Only marks the request. handleDealPress on the next update does the
						// affordability check and starts the round.
						pendingBet = true;
						final Bundle locals = new Bundle();
						// Amounts are kept in hundredths, with 100 shown as $1. For example, bet
						// 2500 sends an Ante of 25.
						locals.putInt("Ante", bet / 100);
						
						final Message msg = new Message();
						msg.what = 2;
						msg.setData(locals);
						uiHandler.sendMessage(msg);
					}
				}
			}

			requestRedraw();
		} else if (state == STATE_ACTION_MENU) {
			// Hit test the action buttons
			final int button = buttons.hitTestAll(x, gy);
			
			if (button == -1) return;
			
			// Exactly one action flag is left set. updateActionMenu consumes it on the next frame.
			if (button == 2) {
				menuHit = true;
				menuStand = menuSplit = menuDouble = false;
			} else if (button == 3) {
				menuStand = true;
				menuHit = menuSplit = menuDouble = false;
			} else if (button == 5) {
				menuSplit = true;
				menuHit = menuStand = menuDouble = false;
			} else if (button == 4) {
				menuDouble = true;
				menuHit = menuStand = menuSplit = false;
			}
		}
	}

	public void onTouchMove(float x, float y) {
		final float gy = screenHeight - y;

		titleLabel.onTouchMove(x, gy);

		if (touchDown && state == STATE_MENU) {
			touchHeld = true;
			touchX = x;
			touchY = gy;
		}
	}

	public void onTouchUp(float x, float y) {
		final float gy = screenHeight - y;

		final int info = titleLabel.onTouchUp(x, gy);

		// A result of 0 from the title bar means its menu area was released.
		if (info == 0) {
			// Menu
			uiHandler.sendEmptyMessage(1);
		}

		// Drag chip to place bet on the betting table
		if (touchHeld && touchDown && state == STATE_MENU) {
			// Left circle: place ante bet
			if (tableLayout.touchesLeft(touchX, touchY)) {
				if (!roundActive) {
					resetRound();
					roundActive = true;
				}

				final int oldBet = bet;
				bet += chips.getSelectedValue();

				if (bet > CHIP_MAX) {
					bet = CHIP_MAX;
				}
				
				if (bet > oldBet) {
					playBetSound();
				}

				requestRedraw();
			}
			// Right diamond: place side bet
			else if (tableLayout.touchesRight(touchX, touchY)) {
				if (!roundActive) {
					resetRound();
					roundActive = true;
				}

				if (!sideBet) {
					sideBet = true;
					playBetSound();

					requestRedraw();
				}
			}
		}

		touchHeld = false;
		touchDown = false;
	}

	public int getTableColor() {
		return preferences.getTableColor();
	}

	public void setTableColor(int color) {
		preferences.setTableColor(color);
		tableLayout.setFeltColor(color);
	}

	public boolean isSoundOn() {
		return preferences.isSoundOn();
	}

	public void setSoundOn(boolean enabled) {
		preferences.setSoundOn(enabled);
	}

	public boolean isFullscreen() {
		return preferences.isFullscreen();
	}

	public void setFullscreen(boolean enabled) {
		preferences.setFullscreen(enabled);
	}

	public boolean isKeepScreenOn() {
		return preferences.isKeepScreenOn();
	}

	public void setKeepScreenOn(boolean enabled) {
		preferences.setKeepScreenOn(enabled);
	}

	public int getCardStyle() {
		return table.getCardStyle();
	}

	/**
	 * Same sum as computeDisplayBet. For example, bet 1000 with the first hand doubled down and a
	 * split second hand gives 3000.
	 */
	public String getBetText() {
		// Effective total bet over all hands
		int totalBet = bet;
		if (table.isFirstDoubled()) totalBet += bet;
		if (table.isSplit()) {
			totalBet += bet;
			if (table.isSecondDoubled()) {
				totalBet += bet;
			}
		}
		final String s = MoneyFormatter.formatDollars(totalBet);
		return sideBet ? s + " + $1" : s;
	}

	public String getWinText() {
		// A total of -1 means there is no score to show.
		return totalWon == -1 ? null : MoneyFormatter.formatDollars(totalWon);
	}

	public void saveProfile() {
		profiles.saveCurrent();
	}

	public void loadState() {
		final String saveName = profiles.getCurrentSaveName();

		try {
			// If the file does not exist, every field keeps its default, so the scene starts in
			// STATE_MENU with no bet.
			final FileInputStream fs = context.openFileInput(saveName);

			final DataInputStream data = new DataInputStream(fs);

			try {
				@SuppressWarnings("unused")
				final int version = data.readInt();

				// The read order must match saveState field for field, including what chips and
				// table write. One missing or extra field shifts every later value.
				state = data.readInt();
				animType = data.readInt();
				animAmount = data.readInt();
				phase = data.readInt();
				bet = data.readInt();
				totalWon = data.readInt();
				elapsedMs = data.readLong();
				hasWin = data.readBoolean();
				settling = data.readBoolean();
				pendingBet = data.readBoolean();
				menuHit = data.readBoolean();
				menuStand = data.readBoolean();
				menuDouble = data.readBoolean();
				menuSplit = data.readBoolean();
				roundActive = data.readBoolean();
				sideBet = data.readBoolean();
				winAmount = data.readInt();
				animMode = data.readInt();
				resultValue = data.readInt();
				payoutShown = data.readInt();
				resolveTarget = data.readInt();

				chips.readState(data);
				table.readState(data);

				// These flags are not saved, so they are rebuilt from the restored hand.
				buttons.canSplit = table.canSplit();
				buttons.canDouble = table.canDoubleDown();
			} catch (IOException e) {
				e.printStackTrace();
				// A save cut short starts a fresh round, not a mix of saved and default fields.
				state = STATE_MENU;
				roundActive = pendingBet = menuHit = menuStand = menuDouble = menuSplit = false;
				resetRound();
				buttons.canSplit = buttons.canDouble = false;
			}
			fs.close();
		} catch (FileNotFoundException e) {
			buttons.canSplit = buttons.canDouble = false;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void saveState() {
		// Saves the profile first, and then this scene's file under that profile's save name.
		profiles.saveCurrent();

		final String saveName = profiles.getCurrentSaveName();

		try {
			// Mode 0 creates the file or replaces it, private to the app.
			final FileOutputStream fs = context.openFileOutput(saveName, 0);
			final DataOutputStream data = new DataOutputStream(fs);

			try {
				// Format version. loadState reads this int but ignores it.
				data.writeInt(1);
				data.writeInt(state);
				data.writeInt(animType);
				data.writeInt(animAmount);
				data.writeInt(phase);
				data.writeInt(bet);
				data.writeInt(totalWon);
				data.writeLong(elapsedMs);
				data.writeBoolean(hasWin);
				data.writeBoolean(settling);
				data.writeBoolean(pendingBet);
				data.writeBoolean(menuHit);
				data.writeBoolean(menuStand);
				data.writeBoolean(menuDouble);
				data.writeBoolean(menuSplit);
				data.writeBoolean(roundActive);
				data.writeBoolean(sideBet);
				data.writeInt(winAmount);
				data.writeInt(animMode);
				data.writeInt(resultValue);
				data.writeInt(payoutShown);
				data.writeInt(resolveTarget);

				chips.writeState(data);
				table.writeState(data);

				data.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			data.close();
		} catch (IOException e) {}
	}

	private void layoutScreen() {
		// The top 96 pixels are reserved for the title bar. Every later height subtracts them.
		titleLabel.layout(screenWidth, screenHeight - 96f, 96f);

		// Chip selection panel first, the table and cards are placed relative
		// to it
		final float halfPerRow = (screenHeight - 96f) / 8f;
		// The chips go first because the table is placed above their row height. The table in turn
		// gives the circle position used by the hand and the buttons.
		chips.layout(screenWidth, halfPerRow, 0f);

		// Betting table above the chips panel
		tableLayout.layout(screenWidth, (int) (screenHeight - 96f),
				chips.getRowHeight() + 4f);

		// Player and dealer cards in the area above the table
		table.resize(screenWidth, screenHeight - 96f,
				tableLayout.getCircleTopY() + 8f,
				screenHeight - 96f - tableLayout.getCircleTopY() - 8f);

		// Buttons share the space to the left and right of the circle
		final float splitXWidth = (screenWidth - tableLayout.getCircleSize()) / 2f;
		// For example, width 800 with a 300-pixel circle gives 250 on each side and 125 padding.
		final float splitXPadding = splitXWidth / 2f;
		buttons.layout(screenWidth, chips.getRowHeight() + 4f,
				tableLayout.getCircleTopY(), splitXPadding,
				tableLayout.getCircleSize());

		final float chipRadius = chips.getChipSize() / 2f;

		chipX = screenWidth / 2f;
		// Off-screen start and end points for flying chips. For example, height 800 and chip size
		// 60 give -30 at the bottom and 734 at the top.
		chipYStart = -chipRadius;
		chipYEnd = chipRadius + (screenHeight - 96f);
	}

	private void updateActionMenu(long elapsedTimeMs) {
		// Advance the hand display, then act on the chosen button
		table.update(elapsedTimeMs);

		if (menuHit) {
			state = STATE_PLAY;
			menuHit = false;
			table.dealCard();
		} else if (menuStand) {
			menuStand = false;
			table.selectNextHand();
			state = STATE_DEALER;
		} else if (menuSplit) {
			menuSplit = false;
			
			// Check that there's enough money for another stake
			if (profiles.canAfford(bet)) {
				
				// Animate the extra stake onto the table
				animAmount = bet;
				
				// Withdraw another stake amount
				applyBetChange(bet);
				
				elapsedMs = 0L;
				animType = ANIM_PLAYER_SPLIT;
				animMode = SUBANIM_OFFSET_BET;
				state = STATE_CHIP_FLY;
			} else {
				alertHandler.sendEmptyMessage(0);
			}
		} else if (menuDouble) {
			menuDouble = false;
			
			// Check that there's enough money for another stake
			if (profiles.canAfford(bet)) {
				
				// Animate the extra stake onto the table
				animAmount = bet;
				
				// Withdraw another stake amount
				applyBetChange(bet);
				
				elapsedMs = 0L;
				animType = ANIM_PLAYER_DOUBLE;
				animMode = SUBANIM_OFFSET_BET;
				state = STATE_CHIP_FLY;
			} else {
				alertHandler.sendEmptyMessage(0);
			}
		}
	}

	private void handleDealPress() {
		if (pendingBet) {
			int amount = bet;
			if (sideBet) {
				// A side bet always costs a fixed extra 100 on top of the ante.
				amount = 100 + bet;
			}

			// Cleared before the check, so each button press leads to at most one attempt.
			pendingBet = false;

			if (!profiles.canAfford(amount)) {
				alertHandler.sendEmptyMessage(0);
			} else {

				settling = false;
				if (!roundActive) {
					// Animate a chip noting a new bet going onto the table
					elapsedMs = 0L;

					animAmount = bet;
					// The bet is hidden while the chip flies so it isn't drawn twice.
					// updateChipFly restores it from animAmount.
					bet = 0;
					animType = ANIM_NEW_GAME;

					// The round starts once the chip animation is done
					state = STATE_CHIP_FLY;
				} else {
					startNewGame();
				}
			}
		}
	}
	
	private void startNewGame() {
		int amount = bet;
		if (sideBet) {
			amount = 100 + bet;
		}

		wallet.addHand();

		// Withdraw stake amount
		applyBetChange(amount);

		// Move to game deal state
		state = STATE_DEAL;

		totalWon = 0;
		resultValue = 0;
		// The 100 side-bet stake now sits on the side-bet spot. It becomes the base for the bonus
		// payout.
		payoutShown = 100;

		// Start dealing the round
		table.startRound();
		requestRedraw();
	}

	private void playerTurnUpdate(long elapsedTimeMs) {
		// A return of 2 leads to the action menu and 1 settles the round. Either way, a side-bet
		// bonus is paid out first if one is due.
		final int index = table.update(elapsedTimeMs);

		if (index == 2) {
			if (!tryBeginResolve(1)) {
				openActionMenu();
			}
		} else if (index == 1) {
			if (!tryBeginResolve(0)) {
				settleRound();
			}
		}
	}

	private void checkHandResult(long elapsedTimeMs) {
		final int index = table.update(elapsedTimeMs);

		if (index == 2) {
			if (!tryBeginResolve(1)) {
				openActionMenu();
			}
		} else if (index == 1) {
			if (!tryBeginResolve(0)) {
				settleRound();
			}
		}
	}

	// Clear the table for a new round of betting
	private void resetRound() {
		table.reset();
		sideBet = false;
		settling = false;
		// Also clears the shown side-bet amount, so nothing is left on either spot.
		resultValue = bet = totalWon = payoutShown = 0;
		requestRedraw();
	}

	private void openActionMenu() {
		state = STATE_ACTION_MENU;

		// Show number of choices for the button based on current state
		buttons.canSplit = table.canSplit();
		buttons.canDouble = table.canDoubleDown();
	}

	private void updateDealerStep(long elapsedTimeMs) {
		switch (table.update(elapsedTimeMs)) {
		case 1:
			if (!tryBeginResolve(0)) {
				settleRound();
			}
			break;
		case 2:
			if (!tryBeginResolve(1)) {
				openActionMenu();
			}
			break;
		}
	}

	/**
	 * Start the bonus payout animation when the side bet reached a better result.
	 * @param target 0 = settle round,  1 = open action menu
	 * @return true if bonus payout started and state changed.
	 */
	private boolean tryBeginResolve(int target) {
		if (sideBet) {
			int resultCheck = table.getSpecialHandType();
			// resultValue only rises within a round, so each improvement pays once. startNewGame
			// resets it to 0.
			if (resultCheck > resultValue) {
				resolveTarget = target;

				resultValue = resultCheck;
				elapsedMs = 0L;

				state = STATE_RESULT_PAY;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Any hand type outside 1 to 6, including 0, pays nothing.
	 */
	private static int payoutForLuckySevens(int handType) {
		switch (handType) {
			case 1: return 500;
			case 2: return 5000;
			case 3: return 10000;
			case 4: return 50000;
			case 5: return 500000;
			case 6: return 2000000;
			default: return 0;
		}
	}

	private void settleRound() {
		// Setting settling hides the bet chip in draw until a new deal clears it.
		settling = true;
		roundActive = false;
		int winnings = 0;
		int hand1Result = table.getFirstHandResult();
		if (hand1Result == 1) {
			wallet.addLoss(table.isFirstDoubled());
		} else {
			boolean doubledDown = table.isFirstDoubled();
			// Winnings include the stake. A doubled-down hand counts double.
			winnings = doubledDown ? bet * 2 : bet;
			if (hand1Result == 0) {	
				if (table.hasFirstBlackjack()) {
					// For example, 1000 on the circle becomes 1000 + 500 × 3 = 2500. Integer
					// division drops odd units, so 1050 gives 1050 + 525 × 3 = 2625.
					winnings += (winnings / 2) * 3;
					wallet.recordBlackjackWin();
				} else {
					winnings += winnings;
					wallet.addWin(doubledDown);
				}
			} else if (hand1Result == 2) {
				if (table.hasFirstBlackjack()) {
					wallet.recordBlackjackPush();
				} else {
					wallet.addPush(doubledDown);
				}
			}
		}
		if (table.isSplit()) {
			int hand2Result = table.getSecondHandResult();
			boolean doubledDown = table.isSecondDoubled();
			if (hand2Result == 1) {
				wallet.addLoss(doubledDown);
			} else {
				int winBets = doubledDown ? bet * 2 : bet;
				winnings += winBets;
				if (hand2Result == 0) {	
					if (table.hasSecondBlackjack()) {
						winnings += (winBets / 2) * 3;
						wallet.recordBlackjackWin();
					} else {
						winnings += winBets;
						wallet.addWin(doubledDown);
					}
				} else if (hand2Result == 2) {
					if (table.hasSecondBlackjack()) {
						wallet.recordBlackjackPush();
					} else {
						wallet.addPush(doubledDown);
					}
				}
			}
		}

		// Pay out any winnings
		if (winnings > 0) {
			totalWon += winnings;
			// Money is credited here at once. The result phases only animate it.
			profiles.addMoney(winnings);

			playWinSound();

			hasWin = true;
		} else {
			hasWin = false;
		}

		winAmount = winnings;

		elapsedMs = 0L;

		state = STATE_RESULT;
		phase = RESULT_PHASE_START;

		requestRedraw();
	}

	private void updateChipFly(long elapsedTimeMs) {
		elapsedMs += elapsedTimeMs;

		// Progress is not clamped. The state changes on this frame, so an overshoot is never
		// drawn.
		if (elapsedMs >= CHIP_FLY_TIME) {
			boolean sound = true;
			if (animType == ANIM_INCREASE_BET) {
				if (animMode == SUBANIM_OFFSET_BET) {
					// The tapped chip is only added to the bet once it lands, then clamped to
					// CHIP_MAX.
					bet += animAmount;

					// Cap the max bet at 50k
					if (bet > CHIP_MAX) {
						bet = CHIP_MAX;
					}
				} else if (animMode == SUBANIM_FLY_TO_SIDE_BET) {
					// Has already been added
					if (sideBet) sound = false;
					else sideBet = true;
				}

				state = STATE_MENU;
				requestRedraw();
			} else if (animType == ANIM_NEW_GAME) {
				// The bet is restored before startNewGame, which withdraws it.
				bet = animAmount;

				// Kick-off the betting
				startNewGame();
			} else {
				if (animType == ANIM_PLAYER_SPLIT) {
					table.split();
					wallet.addHand();
				} else {
					table.doubleDown();
				}
				
				state = STATE_PLAY;

				requestRedraw();
			}
			
			if (sound) playBetSound();
		}
	}

	private void updateBonusPay(long elapsedTimeMs) {
		elapsedMs += elapsedTimeMs;

		if (elapsedMs >= RESULT_FLY_TIME) {
			// Bonus for the side bet's result
			final int payout = payoutForLuckySevens(resultValue);

			playWinSound();

			// Add new total to money won in the session
			if (payoutShown == 100) {
				totalWon += payout + 100;
				profiles.addMoney(payout + 100);
			} else {
				totalWon += payout + 100 - payoutShown;
				// Only the difference to the payout already shown is added
				profiles.addMoney((payout + 100) - payoutShown);
			}
			
			payoutShown = payout + 100;

			requestRedraw();

			// Resumes whichever step tryBeginResolve interrupted.
			switch (resolveTarget) {
			case 0: // Settle round after dealer moves
				settleRound();
				break;
			case 1:// Action menu after first hand
				openActionMenu();
				break;
			}
		}
	}

	private void updateResult(long elapsedTimeMs) {
		long animationTime = currentAnimDuration();

		elapsedMs += elapsedTimeMs;
		if (elapsedMs >= animationTime) {
			// Phase order is START, then CHIP if something was won, then FINAL, then RETURN if a
			// side-bet amount is on the spot, then back to STATE_MENU. Each phase restarts
			// elapsedMs.
			if (phase == RESULT_PHASE_START) {
				if (hasWin) {
					phase = RESULT_PHASE_CHIP;
					elapsedMs = 0L;
				} else if (sideBet && payoutShown > 0) {
					// Nothing won on the hands; go on to the side-bet payout
					phase = RESULT_PHASE_RETURN;
					elapsedMs = 0L;
				} else {
					// Return to betting
					state = STATE_MENU;
					requestRedraw();
				}
			} else if (phase == RESULT_PHASE_CHIP) {
				phase = RESULT_PHASE_FINAL;
				elapsedMs = 0L;
			} else if (phase == RESULT_PHASE_FINAL) {
				if (sideBet && payoutShown > 0) {
					phase = RESULT_PHASE_RETURN;
					elapsedMs = 0L;
				} else {
					// Return to betting
					state = STATE_MENU;
					requestRedraw();
				}
			} else if (phase == RESULT_PHASE_RETURN) {
				// Side-bet payout has left the table
				payoutShown = 0;
				state = STATE_MENU;
				requestRedraw();
			}
		}
	}

	private int computeDisplayBet() {
		int visibleToWager = bet;
		if (table.isFirstDoubled()) {
			visibleToWager += bet;
		}

		if (table.isSplit()) {
			visibleToWager += bet;

			if (table.isSecondDoubled()) {
				visibleToWager += bet;
			}
		}
		return visibleToWager;
	}

	private void drawBonusResult(GL10 gl) {
		final float cx = tableLayout.getRightX();
		final float cy = GeometryUtil.lerp(elapsedMs / RESULT_FLY_TIME,
				chipYEnd, tableLayout.getCircleY());
		// Includes the 100 stake. Only the part not yet on the spot flies in.
		final int value = payoutForLuckySevens(resultValue) + 100;

		gl.glTranslatef(cx, cy, 0f);
		chips.drawAmount(gl, value - payoutShown);
		gl.glTranslatef(-cx, -cy, 0f);
	}

	private void drawBets(GL10 gl) {
		// Draw the player chip for the ante and the side bet
		float py = tableLayout.getCircleY();
		float px = tableLayout.getLeftX();
		gl.glTranslatef(px, py, 0f);
		chips.drawAmount(gl, computeDisplayBet());
		gl.glTranslatef(-px, -py, 0f);

		drawSideBet(gl);
	}

	private void drawResultChips(GL10 gl) {
		// The side-bet payout has its own animation
		if (phase == RESULT_PHASE_RETURN) {
			drawChipFly(gl);
			return;
		}

		drawSideBet(gl);

		float cx = tableLayout.getLeftX();
		float py = tableLayout.getCircleY();
		int displayBetValue = 0;

		if (phase == RESULT_PHASE_CHIP) {
			// CHIP: winnings rest on the bet circle
			displayBetValue = winAmount;
		} else {

			final long animationTime = currentAnimDuration();

			float ratio = (float) elapsedMs / animationTime;
			float from;
			float to;

			if (phase == RESULT_PHASE_START) {
				if (hasWin) {
					// The difference between winnings and wager flies in from
					// chipYEnd; when the winnings are below the wager the
					// difference flies out instead.
					final int wager = computeDisplayBet();
					// For example, with a wager of 1000 and winnings of 2500, 1500 flies in. With
					// winnings of 600, 600 stays on the circle and 400 flies out as lerpT runs
					// backwards.
					int displayDelta = winAmount - wager;
					float lerpT = ratio;
					int magnitude;

					// Draw the wager behind the moving chip
					gl.glTranslatef(cx, py, 0f);
					if (displayDelta < 0) {
						lerpT = 1f - ratio;
						magnitude = -displayDelta;
						chips.drawAmount(gl, wager - magnitude);
					} else {
						magnitude = displayDelta;
						chips.drawAmount(gl, wager);
					}
					gl.glTranslatef(-cx, -py, 0f);

					displayBetValue = magnitude;

					from = chipYEnd;
					to = py;
					py = GeometryUtil.lerp(lerpT, from, to);
				} else {
					// Loss/push: the wager leaves from circleY to chipYEnd
					from = py;
					to = chipYEnd;

					py = GeometryUtil.lerp(ratio, from, to);
					displayBetValue = computeDisplayBet();
				}
			} else {
				// FINAL: winnings fly from circleY to chipYStart
				from = py;
				to = chipYStart;

				displayBetValue = winAmount;
				py = GeometryUtil.lerp(ratio, from, to);
			}
		}

	    gl.glTranslatef(cx, py, 0f);
		chips.drawAmount(gl, displayBetValue);
		gl.glTranslatef(-cx, -py, 0f);
	}

	private long currentAnimDuration() {
		// Total duration so progress uses the correct denominator
		final long animationTime;
		if (phase == RESULT_PHASE_START) {
			animationTime = (long)RESULT_FLY_TIME;
		} else if (phase == RESULT_PHASE_FINAL) {
			animationTime = (long)DEAL_ANIM_STEP_TIME;
		} else if (phase == RESULT_PHASE_RETURN) {
			// Without a bonus the stake leaves slowly (750). With a bonus the payout leaves in
			// 250.
			animationTime = resultValue != 0
					? (long)DEAL_ANIM_STEP_TIME
					: (long)RESULT_FLY_TIME;
		} else {
			// Covers RESULT_PHASE_CHIP, the pause while the winnings rest on the circle.
			animationTime = (long)DEALER_ANIM_STEP_TIME;
		}
		return animationTime;
	}

	private void drawSideBet(GL10 gl) {
		if (sideBet) {
			float py = tableLayout.getCircleY();
			float qx = tableLayout.getRightX();
			
			gl.glTranslatef(qx, py, 0f);
			// While betting, the spot shows the fixed 100 stake. Once the round starts, it shows
			// payoutShown.
			if (state == STATE_MENU) {
				chips.drawAmount(gl, 100);
			} else {
				chips.drawAmount(gl, payoutShown);
			}
			gl.glTranslatef(-qx, -py, 0f);
		}
	}

	private void drawChipFly(GL10 gl) {
		float cx = tableLayout.getRightX();
		// Fly from circleY to chipYEnd without a bonus, else to chipYStart
		float originY = tableLayout.getCircleY();
		long duration = currentAnimDuration();
		// Goes to the top edge without a bonus and to the bottom edge with one.
		float endY = resultValue == 0 ? chipYEnd : chipYStart;
		float ty = GeometryUtil.lerp((float) elapsedMs / duration, originY, endY);

		gl.glTranslatef(cx, ty, 0f);
		chips.drawAmount(gl, payoutShown);
		gl.glTranslatef(-cx, -ty, 0f);
	}

	private void drawFlyingChip(GL10 gl) {
		// Runs from 0 to 1 over CHIP_FLY_TIME.
		float t = elapsedMs / CHIP_FLY_TIME;

		final float y1 = tableLayout.getCircleY();

		if (ANIM_NEW_GAME == animType) {
			final float x = tableLayout.getLeftX();
			final float y2 = GeometryUtil.lerp(t, chipYStart, y1);

			gl.glTranslatef(x, y2, 0f);
			chips.drawAmount(gl, animAmount);
			gl.glTranslatef(-x, -y2, 0f);

			// Also move a chip to the right-hand circle
			if (sideBet) {
				final float rightX = tableLayout.getRightX();
				gl.glTranslatef(rightX, y2, 0f);
				chips.drawAmount(gl, 100);
				gl.glTranslatef(-rightX, -y2, 0f);
			}
		} else {
			float startX;
			float startY;
			if (animType == ANIM_INCREASE_BET) { // Clicked chip: fly from
				// selected chip in rack
				startX = chips.getSelectedCenterX();
				startY = chips.getCenterY();
			} else { // Extra stake: fly from the chip start position
				startX = chipX;
				startY = chipYStart;
			}
			// Only the side bet flies to the right spot. Every other stake flies to the ante
			// circle.
			float endX = animMode == SUBANIM_FLY_TO_SIDE_BET
					? tableLayout.getRightX()
					: tableLayout.getLeftX();
			
			final float x = GeometryUtil.lerp(t, startX, endX);
			final float y = GeometryUtil.lerp(t, startY, y1);
			gl.glTranslatef(x, y, 0f);
			chips.drawAmount(gl, animAmount);
			gl.glTranslatef(-x, -y, 0f);
		}
	}

	private void drawButtons(GL10 gl) {
		switch (state) {
		case STATE_MENU:
			if (bet > 0 || sideBet) {
				if (!roundActive) {
					buttons.drawSecondary(gl);
				} else {
					if (bet == 0) {
						buttons.drawPrimary(gl);
					} else {
						buttons.drawTopButtons(gl);
					}
				}
			}
			break;
		case STATE_ACTION_MENU:
			// Action buttons during the player's turn
			buttons.drawAllButtons(gl);

			break;
		}

	}

	private void drawHoverHint(GL10 gl) {
		// Show chip at the drag position
		if (touchHeld && touchDown && state == STATE_MENU) {
			float dragDistance = GeometryUtil.distance(downX, downY, touchX, touchY);
					
			// A 5-pixel dead zone keeps a plain tap from showing a dragged chip.
			if (dragDistance > 5f) {
				gl.glTranslatef(touchX, touchY, 0f);
				
				chips.drawAmount(gl, chips.getSelectedValue());
				gl.glTranslatef(-touchX, -touchY, 0f);
			}
		}
	}

	private void applyBetChange(int amount) {
		profiles.placeBet(amount, 0);

		requestRedraw();
	}


	private void increaseBet() {
		// Start a new round only once; then apply as many bet increments as
		// requested
		if (!roundActive) {
			resetRound();
			roundActive = true;
		}

		// Only checks that the cap has not yet been reached. The landing step clamps the total.
		if (bet < CHIP_MAX) {
			// Animate a chip noting a new bet going onto the table
			elapsedMs = 0L;

			animAmount = chips.getSelectedValue();
			animType = ANIM_INCREASE_BET;
			animMode = SUBANIM_OFFSET_BET;

			// Back to betting once the chip animation is done
			state = STATE_CHIP_FLY;
		}
	}

	private void placeSideBet() {
		// Start a new round only once
		if (!roundActive) {
			resetRound();
			roundActive = true;
		}

		if (!sideBet) {
			// Animate a chip noting a new side bet going onto the table
			elapsedMs = 0L;

			// Only the flying chip uses this value. The side-bet stake itself is always 100.
			animAmount = chips.getSelectedValue();
			animType = ANIM_INCREASE_BET;
			animMode = SUBANIM_FLY_TO_SIDE_BET;

			state = STATE_CHIP_FLY;
		}
	}

	private void requestRedraw() {
		// Message 0 on the UI handler asks for a redraw.
		uiHandler.sendEmptyMessage(0);
	}

	private void playBetSound() {
		if (preferences.isSoundOn()) {
			// Sound id 2 is loaded in the constructor. Id 1 is not loaded in this class.
			soundPlayer.play(1);
		}
	}
	
	private void playWinSound() {
		if (preferences.isSoundOn()) {
			soundPlayer.play(2);
		}
	}
}
