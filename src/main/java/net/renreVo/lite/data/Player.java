package net.renreVo.lite.data;

public class Player {

	public final int _NB_ACHIEV_ = 10 ;
	public final int _NB_LEVELS_ = 36 ;
	
	public int m_score; 
	public int m_playerShots;
	public int m_playerHeadShots;
	public int m_playerMissedShots;
	public int m_nbKilledEnemis;
	public int m_nbKilledDogs;
	public int m_levelsDead;
	public int m_levelsPlayed;
	public int m_headShotInARow;
	
	public boolean[] _achievementCompleted;
	//Les niveaux qui ont ètè débloqués. Le premier n'est pas utilisè. On commence à l'index 1
	public boolean[] _unlockedLevels;
	//Nombe de fois qu'un niveau a été joué
	public int [] _nbPLayedMission;
	
	
	/**
	 * Every counter starts at zero; m_headShotInARow gets zero from the Java field default.
	 */
	public Player() {
		m_score = 0; 
		m_playerShots = 0;
		m_playerHeadShots = 0;
		m_playerMissedShots = 0;
		m_nbKilledEnemis = 0;
		m_nbKilledDogs=0;
		m_levelsDead= 0;
		m_levelsPlayed = 0;
		_achievementCompleted = new boolean[_NB_ACHIEV_] ;
		//On noeut compte pas le vrai niveau 0
		_unlockedLevels = new boolean [_NB_LEVELS_ +1 ] ;
		// There is one slot per level, one fewer than _unlockedLevels, so index 36 is valid there
		// but not here.
		_nbPLayedMission = new int [_NB_LEVELS_] ;
	}
}
