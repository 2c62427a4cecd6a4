package com.talrator.common.leaderboard;

/**
 * The online leaderboard; MyLeaderboard keeps a slot for it but the service is switched off.
 */
public class Leaderboard {
}
