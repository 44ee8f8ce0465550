/*
 * Fills a game panel from a GameSave: an icon chosen from the grid parameters, a title line, an
 * optional points multiplier, a level line, a player count and a start label. bindGameInfo calls
 * getGameIcon and getLevelName to build these. A null game leaves every text blank and shows the
 * empty icon. Views are looked up by id at each write, so once the image view is found the five
 * text ids must also exist in the layout.
 */
package app.dialogs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorreza.wordsearchonline.AppGlobal;
import com.dorreza.wordsearchonline.GameSave;
import com.dorreza.wordsearchonline.R;
import com.dorreza.wordsearchonline.wordsearch.WordGridParameters;

public class GameInfoBinder {

	public static void bindGameInfo(Activity act, View view, AppGlobal app, GameSave game){
		View imgView = view.findViewById(R.id.ImageId);
		// Without the image view the method returns before any text is touched, so such a layout
		// is left unchanged.
		if (imgView == null)
			return;
		Bitmap bmp = getGameIcon(act, app, game);
		((ImageView) view.findViewById(R.id.ImageId)).setImageBitmap(bmp);
		String title = "";
		// For example, code 42, grid "Classic" and difficulty 10 give "42 | Classic  10 x 10",
		// with the difficulty on both sides of the x.
		if (game != null)
		title = game.gameCode + " | " + game.parameters.gridName+
		"  " + game.parameters.difficulty + " x " + game.parameters.difficulty; 
		((TextView) view.findViewById(R.id.TitleText1Id)).setText(title);
		
		title = "";
		// The multiplier shows only above 1; for example, 3 gives the label plus " X3". At 1 or
		// less the text is empty and the view turns INVISIBLE, which still keeps its space in the
		// layout.
		if (game != null && game.pointsMultiplier > 1)
		title = act.getString(R.string.label_pointsX) + " X" + game.pointsMultiplier ;
		
		View pointsView = view.findViewById(R.id.TitleText2Id);
		pointsView.setVisibility(title.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		
		((TextView) view.findViewById(R.id.TitleText2Id)).setText(title);
		
		title = "";
		// The level name comes from maxWordLength through getLevelName, followed by the directions
		// value and the words label.
		if (game != null)
		title = act.getString(R.string.label_level) + " : " +getLevelName(act, game)
		+ " - " + game.parameters.directions + " " + act.getString(R.string.label_words);
		((TextView) view.findViewById(R.id.TextGameId)).setText(title);
		
		title = "";
		if (game != null)
		title = "( " + game.playerCount + " " + act.getString(R.string.label_players_ready) + " )";
		((TextView) view.findViewById(R.id.TextPlayersId)).setText(title);
		
		title = "";
		if (game != null)
		title = act.getString(R.string.label_starts);
		((TextView) view.findViewById(R.id.TextTimeId)).setText(title);
		
	}
	
	public static Bitmap getGameIcon(Activity act, AppGlobal app, GameSave game){
		int resource;
		
		// The empty icon is the default for a null game and for any rows or minWordLength value
		// the switches do not list.
		resource = R.drawable.imaico_empty;
		if (game != null) {
		WordGridParameters parameters = game.parameters;
		// rows picks the category, and for rows 1 minWordLength picks the theme. For example, rows
		// 1 with minWordLength 4 gives the cities icon, and 90 or 91 both give the generic words
		// icon.
		switch (parameters.rows) {
        case 1: // words
            switch (parameters.minWordLength) {
                case 1:
                    resource = R.drawable.imaico_animals;
                    break;
                case 2:
                    resource = R.drawable.imaico_nature;
                    break;
                case 3:
                    resource = R.drawable.imaico_countries;
                    break;
                case 4:
                    resource = R.drawable.imaico_cities;
                    break;
                case 5:
                    resource = R.drawable.imaico_science;
                    break;
                case 6:
                    resource = R.drawable.imaico_food;
                    break;
                case 7:
                    resource = R.drawable.imaico_geniuses;
                    break;
                case 8:
                    resource = R.drawable.imaico_sports;
                    break;
                case 9:
                    resource = R.drawable.imaico_films;
                    break;
				case 90:
				case 91:
                    resource = R.drawable.imaico_words;
                    break;
            }
            break;
        case 2: // images
            resource = R.drawable.imaico_images;
            break;
        case 3: // phrases
            resource = R.drawable.imaico_phrases;
            break;
        case 4: // questions
            resource = R.drawable.imaico_questions;
            break;
        case 5: // numbers
            resource = R.drawable.imaico_numbers;
            break;
        case 6: // gems
            resource = R.drawable.imaico_gems;
            break;
        }
		}
		
		// Every branch ends here, so the icon is always drawn through AppGlobal.getTile at 256 by
		// 256.
		return app.getTile(act, resource, 256, 256);
	}
	
	public static String getLevelName(Activity act, GameSave game){
		int resId = 0;
		
		if (game != null)
			switch (game.parameters.maxWordLength) {
					case 0:
						resId = R.string.level0;
						break;
					case 1:
						resId = R.string.level1;
						break;
					case 2:
						resId = R.string.level2;
						break;
					case 3:
						resId = R.string.level3;
						break;
				}
				
		// A null game yields an empty string, matching the blank texts that bindGameInfo writes
		// for a null game.
		if (game == null)
			return "";
		else
			return act.getString(resId);
	}
}
