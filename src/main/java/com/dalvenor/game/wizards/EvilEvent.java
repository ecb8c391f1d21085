package com.dalvenor.game.wizards;

import java.util.StringTokenizer;

/**
 * What evil does at the end of a fortnight that was not thwarted: how many demons are placed on
 * each player's tile, how many tiles fall, and whether every player is transported. The game
 * setup holds one of these per fortnight.
 */
public class EvilEvent {

    private int demons;
    private int tilesFlipped;
    private boolean teleport;

    public EvilEvent(int demons,int tilesFlipped,boolean teleport) {
        this.demons = demons;
        this.tilesFlipped = tilesFlipped;
        this.teleport = teleport;
    }

    public int getDemons() {
        return demons;
    }
    public int getTilesFlipped() {
        return tilesFlipped;
    }
    public boolean getTeleport() {
        return teleport;
    }

    /**
     * True when the event would change nothing: no demons, no tiles and no transport.
     */
    public boolean isEmpty() {
        return demons==0 && tilesFlipped==0 && !teleport;
    }

    /**
     * Format is "demons:tiles:T" or "demons:tiles:F", e.g. "2:1:T", which createEvilEventByKey
     * parses back.
     */
    public String getKey() {
        return demons+":"+tilesFlipped+":"+(teleport?"T":"F");
    }

    /**
     * A key that is not in the getKey format throws.
     */
    public static EvilEvent createEvilEventByKey(String key) {
        StringTokenizer st = new StringTokenizer(key,":");
        int d = Integer.valueOf(st.nextToken()).intValue();
        int t = Integer.valueOf(st.nextToken()).intValue();
        boolean tp = "T".equals(st.nextToken());
        return new EvilEvent(d,t,tp);
    }

    /**
     * For example "2 demons, 1 tile falls, players transported", or "nothing" for an empty event.
     */
    public String toString() {
        if (isEmpty()) {
            return "nothing";
        }
        StringBuffer sb = new StringBuffer();
        sb.append(demons==1 ? "1 demon" : demons+" demons");
        sb.append(", ");
        sb.append(tilesFlipped==1 ? "1 tile falls" : tilesFlipped+" tiles fall");
        if (teleport) {
            sb.append(", players transported");
        }
        return sb.toString();
    }
}
