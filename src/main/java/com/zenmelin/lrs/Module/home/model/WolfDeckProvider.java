/*
 * Gives the role icon list for each of three deck types. Each list is built on its first request
 * and then cached in a static field, so every caller gets the same list object. getDeck maps type
 * 3 to four entries, type 1 to five and type 2 to six; any other type returns null.
 */
package com.zenmelin.lrs.Module.home.model;

import com.zenmelin.lrs.R;
import com.zenmelin.lrs.Module.game.wolf.base.bean.IconResource;

import java.util.ArrayList;
import java.util.List;

public class WolfDeckProvider {

    /**
     * Each field stays null until its deck is first requested.
     */
    private static List<IconResource> sixDeck, nineDeck, twelveDeck;

    /**
     * The second IconResource arguments sum to 6 for type 3 (1+3+1+1), 9 for type 1 (3+3+1+1+1)
     * and 12 for type 2 (4+4+1+1+1+1).
     */
    public static List<IconResource> getDeck(int deckType) {
        List<IconResource> deck = null;
        switch (deckType) {
            case 3:
                deck = buildSixDeck();
                break;
            case 1:
                deck = buildNineDeck();
                break;
            case 2:
                deck = buildTwelveDeck();
                break;
        }
        return deck;
    }

    private static List<IconResource> buildSixDeck() {
        // The list is filled only while the field is null; later calls return that same list.
        if (sixDeck == null) {
            sixDeck = new ArrayList<>();
            sixDeck.add(new IconResource(R.drawable.ui_icon_identity_02_1, 1));
            sixDeck.add(new IconResource(R.drawable.ui_icon_identity_06_1, 3));
            sixDeck.add(new IconResource(R.drawable.ui_icon_identity_03_1, 1));
            sixDeck.add(new IconResource(R.drawable.ui_icon_identity_07_1, 1));
        }
        return sixDeck;
    }

    private static List<IconResource> buildTwelveDeck() {
        // Same build-once pattern; this is the only deck that adds the identity_07 icon together
        // with the 04 and 05 icons.
        if (twelveDeck == null) {
            twelveDeck = new ArrayList<>();
            twelveDeck.add(new IconResource(R.drawable.ui_icon_identity_02_1, 4));
            twelveDeck.add(new IconResource(R.drawable.ui_icon_identity_06_1, 4));
            twelveDeck.add(new IconResource(R.drawable.ui_icon_identity_03_1, 1));
            twelveDeck.add(new IconResource(R.drawable.ui_icon_identity_04_1, 1));
            twelveDeck.add(new IconResource(R.drawable.ui_icon_identity_05_1, 1));
            twelveDeck.add(new IconResource(R.drawable.ui_icon_identity_07_1, 1));
        }
        return twelveDeck;
    }

    private static List<IconResource> buildNineDeck() {
        // Same build-once pattern; compared with the twelve deck, it has one fewer of each of the
        // first two icons and no identity_07 entry.
        if (nineDeck == null) {
            nineDeck = new ArrayList<>();
            nineDeck.add(new IconResource(R.drawable.ui_icon_identity_02_1, 3));
            nineDeck.add(new IconResource(R.drawable.ui_icon_identity_06_1, 3));
            nineDeck.add(new IconResource(R.drawable.ui_icon_identity_03_1, 1));
            nineDeck.add(new IconResource(R.drawable.ui_icon_identity_04_1, 1));
            nineDeck.add(new IconResource(R.drawable.ui_icon_identity_05_1, 1));
        }
        return nineDeck;
    }
}
