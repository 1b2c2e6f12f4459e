/*
 * A simulated creature that acts once per turn. The BEING_BORN event runs init, which records the
 * id, mass M, size S, home point and a movement direction taken from the parent's data or chosen
 * at random. makeTurn chooses, by priority, a birth at high energy, eating away from home, giving
 * energy to another entity, no action at low energy, or a move to a food-rich neighbour or along
 * the direction. The static FindedREG and bossHandle are common to all instances and reset by
 * reinit.
 */
import java.util.List;

import quametix.bi.Being;
import quametix.bi.BeingInterface;
import quametix.bi.BeingParams;
import quametix.bi.Event;
import quametix.bi.EventKind;
import quametix.bi.Location;
import quametix.bi.PointInfo;
import quametix.bi.UserGameInfo;
import quametix.util.Util;

public class Single implements Being {

	private BeingBurnInfo burnInfo;
	
	/**
	 * Passed to the child through BeingParams.parameter; its direction indexes a movemap, iNumTurn
	 * seeds the child's turn count and bStatic its flag.
	 */
	private class BeingBurnInfo {
		public int direction;
		public int id;
		public int iNumTurn;
		public boolean bStatic;
		public BeingBurnInfo(int id, int direction, int numturn, boolean stat) {
			this.id = id;
			this.direction = direction;
			this.iNumTurn = numturn;
			this.bStatic = stat;
		}
	}

	/**
	 * Turn a direction index 0..15 into a reachable-location slot; size S decides which table init
	 * uses.
	 */
	private Integer[] movemap3={0,3,6,21,26,41,44,47,
								1,4,13,33,46,43,34,14,
								0};	
	private Integer[] movemap2={0,2,4,10,13,19,21,23,
								0,2,4,10,13,19,21,23,
								0};
	private Integer[] movemap1={0,1,2,3,4,5,6,7,
								0,1,2,3,4,5,6,7,
								0};
	/**
	 * Counts, across all instances, moves to food made by beings with at least two children; past
	 * 15, points growing faster than 0.01 stop further moves.
	 */
	static int FindedREG = 0;
	static final float M0 = 10f,S0=3f;
	static final float BURN_POROG = 0.1f;
	static final float MINMASS = 6f;
	static final float MAXMASS = 20f;
	static final float MIN_FOOD_ON_CURRENT_LOCATION_TO_EAT = 0.2f;
	static final float MIN_FOOD_ON_OTHER_LOCATION_TO_EAT = 0.6f;
	static final float MIN_FOOD_TO_GROWTH = 5f;
	private int TURN_POROG = 100;
	static Object bossHandle = null;
	/**
	 * Children born while iNumChild is under 4 from a non-static parent are non-static; the rest
	 * are static.
	 */
	private int MAX_NUM_CHILD = 4;

	private float min(float a, float b){
		if( a < b)
			return a;
		return b;
	}
	private float max(float a, float b){
		if( a < b)
			return b;
		return a;
	}
	private int min(int a, int b){
		if( a < b)
			return a;
		return b;
	}
	private int max(int a, int b){
		if( a < b)
			return b;
		return a;
	}
	private int iNumTurn = 0;
	private int iNumChild = 0;
	private boolean bFindFood = false;
	public synchronized Event makeTurn(BeingInterface bi) {
		iNumTurn ++;
		Event ev = null;
		PointInfo pi = bi.getPointInfo(this);
		float e = bi.getEnergy(this);
		float avail = pi.getCount(this);
		float re = pi.getGrowthRate(this);
		// The first listed entity is compared with id below; this needs init to have set id and
		// others.
		others = pi.getEntities(this, others);
		
		if( ev == null){
			ev = maybeBorn(e);
		}
		
		if( (avail > 0.04 || others[0].intValue()==id.intValue() || e < 0.2*M) && ev == null && avail > MIN_FOOD_ON_CURRENT_LOCATION_TO_EAT){
			// A non-static being at home leaves the food; elsewhere it requests 0.004*M when
			// energy is under 0.2*M, else M.
			boolean bIsMine = pi.getLocation() == home && !bStat;
			if(Util.frnd() < BURN_POROG){}
			if(!bIsMine) {
				others = null;
				if( e < 0.2*M )
					return new Event(EventKind.ACTION_EAT, 0.004*M);
				else
					return new Event(EventKind.ACTION_EAT, M);
			}
		}
		
		// From turn 151, energy between 2.5 and 8 for M = 10, under 0.04 food here and someone
		// else listed first means 0.1*M is handed to that entity.
		if( e > 0.25f*M && e < 0.8f*M && avail < 0.04 && others[0].intValue() != id.intValue() && iNumTurn>150 ){
			return new Event(EventKind.ACTION_GIVE,others[0],0.1f*M);
		}
		
		if( iNumTurn > 0 && e < 0.2 * M )
			return null;
		if( re > 0.01 && FindedREG > 15)
			bFindFood = true;
		
		others = null;
		if( ev == null && !bFindFood ){
			if( bStat || iNumTurn >= TURN_POROG){
			}
			
			List<PointInfo> ns = bi.getNeighbourInfo(this);
			for (PointInfo n : ns) {
				// The first neighbour with over 0.6 food other than home is chosen; a parent of
				// two or more then stops moving and raises the shared counter.
				if(n.getCount(this)>MIN_FOOD_ON_OTHER_LOCATION_TO_EAT && n.getLocation()!=home){
					ev = new Event(EventKind.ACTION_MOVE_TO, n.getLocation());
					if( iNumChild>=2){
						bFindFood = true;
						FindedREG++;
					}
					break;
				}
			}
			List<Location> rl = bi.getReachableLocations(this);
			if( ev == null ){
				int idx = Util.rnd(rl.size());
				// direction is capped at the last valid slot: direction 13 with 5 locations gives
				// 4.
				idx = min( direction, rl.size()-1 );
				ev = new Event(EventKind.ACTION_MOVE_TO, rl.get(idx));
			}
		}
		return ev;
	}

	Integer[] others;

	private Event maybeAttack(BeingInterface bi, float e, Integer other) {
		return null;
	}

	private Event maybeBorn(float e) {
		float iToBurnConst = 0.8f;
		// For M = 10 a child is requested above energy 8.02.
		if (e > iToBurnConst * M + (1-iToBurnConst) * BURN_POROG){
			boolean bBurn = Util.frnd() < 0.5f || true;
			if (bBurn) { 
				int burndirection;
				// The child's direction index must differ from this being's direction.
				do {
					burndirection = Util.rnd(16);
				} while (burndirection == direction);
				BeingBurnInfo burninfo;
				if( iNumChild < MAX_NUM_CHILD && !bStat )
					burninfo = new BeingBurnInfo(id, burndirection,iNumTurn,false);
				else
					burninfo = new BeingBurnInfo(id, burndirection,iNumTurn,true);
				// After turn 150 the child gets M = min(1.2*M, 20) and S = max(0.8*S, 1), so S = 3
				// gives 2.4 and the child uses movemap2.
				BeingParams bpburn = getParams().clone();
				bpburn.parameter = burninfo;
				if( iNumTurn >150 ) bpburn.M = min( 1.2f*M, MAXMASS);
				if( iNumTurn >150 ) bpburn.S = max( 0.8f*S, 1f);
				iNumChild++;
				return new Event(EventKind.ACTION_BORN, bpburn);
			}
		}
		return null;
	}

	@Override
	public synchronized void processEvent(BeingInterface bi, Event e) {
		// Only BEING_BORN changes state; other events are ignored.
		switch (e.kind()) {
		case BEING_BORN: {
			init(bi, bi.getId(this), (BeingParams) e.param());
			break;
		}
		default: {
			break;
		}
		}
	}

	@Override
	public String getName() {
		return "SirdenJoren";
	}
	private float M;
	private float S;
	private boolean s_bMINBORNVARIATION=false;
	private Location home;
	private boolean bStat = false;
	private int direction;
	@Override
	public BeingParams getParams() {
		return new BeingParams(M0, S0);
	}

	@Override
	public String getOwnerName() {
		return "Inet";
	}
	@Override
	public void reinit(UserGameInfo info) {
		bossHandle = null;
		FindedREG = 0;
	}
	private float E_eat;
    Integer id;

	private void init(BeingInterface bi, Integer id, BeingParams bp) {
		this.id = id;
		M = bp.M;
		S = bp.S;

		getParams();
		if( bossHandle == null ){
			bossHandle = bi.getOwner(this, id);
		}	
		
		
		// The cast requires parameter to be a BeingBurnInfo or null.
		burnInfo = (BeingBurnInfo)bp.parameter;
		if( burnInfo != null ) {
			if( S >= 1 )
				direction = movemap1[burnInfo.direction];
			if( S >= 2 )
				direction = movemap2[burnInfo.direction];
			if( S >= 3 )
				direction = movemap3[burnInfo.direction];			
			iNumTurn = burnInfo.iNumTurn;
			bStat = burnInfo.bStatic;
		}
		else {
			if( S >= 1 )
				direction = movemap1[Util.rnd(16)];
			if( S >= 2 )
				direction = movemap2[Util.rnd(16)];
			if( S >= 3 )
				direction = movemap3[Util.rnd(16)];
			iNumTurn = 0;
			bStat = false;
			burnInfo = new BeingBurnInfo(0, direction,0,false);
		}
		// The birth point becomes home, which the eating and neighbour tests treat specially.
		home = bi.getPointInfo(this).getLocation();
		E_eat = 0.6f*M;
		others = new Integer[1];
	}


}
