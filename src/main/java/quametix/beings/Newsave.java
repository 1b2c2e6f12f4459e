/*
 * A being that, on each turn, picks one action (eat, give birth, attack or move) from its energy,
 * the food at its point, and the masses of its own side's beings and of enemy beings around it.
 * All instances share static state: a population count, a birth-order counter, an owner handle
 * taken from the first initialised being, and a map from id to instance that is used to read other
 * beings' roles. makeTurn surveys its own point and the neighbour points, may switch role on
 * growing ground, then tries eating, a queen's birth, attacks, and finally movement for its role.
 * processEvent keeps the shared counters and map in step with births and deaths, and init runs on
 * the born event.
 */
package quametix.beings;

import java.util.ArrayList;
import java.util.HashMap;

import quametix.bi.Being;
import quametix.bi.BeingInterface;
import quametix.bi.BeingParams;
import quametix.bi.Event;
import quametix.bi.EventKind;
import quametix.bi.Location;
import quametix.bi.PointInfo;
import quametix.bi.UserGameInfo;
import quametix.util.Util;

public class Newsave implements Being {
	static String boss = "Orion";
	static Object bossHandle = null;
	static final float M0 = 10.0f;
	static final float S0 = 1.0f;
	private Single.role R;
	static float BornK=0.8f;
	static final float E_eatfull=0.45f;
	static final float E_eat=0.1f;
	static final float E_born=0.85f;
	static float E_agr=0.5f;
	private float P_warrior_eat=0.8f;
	private float P_warrion_away=0.7f;
	static float E_attack=0.5f;
	static float E_moveattack=0.7f;
	static float P_change_direction=0.01f;
	static float P_imortant_direction=0.3f;
	static float maxGrow=7.5f;

	private float M;
	private float S;
	private long prior;		
	private int direction;
	private float Pdirection;
	Integer[] others;
	Integer id;
	protected static int maxCount = 20000;
	protected static int currentCount = 0;
	protected static long priority = 0l;
	protected static HashMap<Integer, Newsave> beingsById=new HashMap<Integer, Newsave>();

	public Newsave() {
}

	
	
	public long getPrior() {
		return prior;
	}
	
	public synchronized Event makeTurn(BeingInterface bi) {
		Event ev = null;
		PointInfo pi = bi.getPointInfo(this);
		float avail = pi.getCount(this);
		float e = bi.getEnergy(this);
		others = pi.getEntities(this, others);
		float sumEnemyM = 0;
		float sumM=0;
		float sumGrow=pi.getGrowthRate(this);
		// Target guard count is the population scaled by local growth over maxGrow and truncated:
		// 100 beings on growth 3 gives 100*3/7.5 = 40.
		int colguard=(int)(currentCount*sumGrow/maxGrow);
		
		
		ArrayList<PointInfo> ns=new ArrayList<PointInfo>();
		ns.add(pi);
		ns.addAll(bi.getNeighbourInfo(this));
		int cguard=0;
		int cqueen=0;
		int cwarrior=0;
		int napr=1;
		for (PointInfo n : ns) {
			others= n.getEntities(this, others);
			for (Integer other : others) {
				// The entity array ends at its first null, so scanning stops there.
				if (other == null) break;
				if(id!=null){
					// Roles are counted only for beings on this being's own point, and only on
					// growing ground.
					if(n==pi & sumGrow>0 & beingsById.containsKey(other)){
						if(beingsById.get(other).R==Single.role.queen) {cqueen++;}
						if(beingsById.get(other).R==Single.role.guard) {cguard++;}
						if(beingsById.get(other).R==Single.role.warrior) {cwarrior++;}
					}
					// Owners are compared by reference with the shared handle, so every surveyed
					// mass counts either toward this side or toward the enemy.
					if (bossHandle != bi.getOwner(this, other)) {
						sumEnemyM += bi.getMass(this, other);
					}
					else {sumM+=bi.getMass(this, other);}
				}
			}
		}


		// on growing ground the role may change depending on the local situation
		if(sumGrow>0){
			switch (R) {
			case queen:
				// & binds tighter than |, so this reads (little food and more than one queen here)
				// or (enemy mass at least E_agr times own mass).
				if (avail<0.1f*M & cqueen>1 | sumEnemyM>=E_agr*sumM) 
				{
					if(cguard < colguard && Util.rnd()<0.7 )
					{R = Single.role.guard;break;}
					else
					{R = Single.role.warrior;break;}							
				};																				
																				
				break;															
			case guard:															
				if(cqueen==0)
				{R = Single.role.queen;}
				break;
			case warrior:
				if(cqueen==0)
					{R = Single.role.queen;break;}
				else if (cguard < colguard) 
					{R = Single.role.guard;break;}
				
				break;
			}
		}
		
		


		
		
		
		// Eating comes first whenever energy is below 45% of mass and there is any food.
		if (e<E_eatfull*M & avail>0) {
			return new Event(EventKind.ACTION_EAT, M);
		}
		if(R==Single.role.warrior & e<=0.9f * M & avail>=E_eat*M)
		{	if(Util.frnd()<P_warrior_eat)
				return new Event(EventKind.ACTION_EAT, M);
			else napr=0;
		}
		
		// A queen never reaches the attack or move steps: if no birth happens, it eats.
		if(R==Single.role.queen)
			{if((ev=maybeBorn(e, Single.role.queen))==null) 
				{return new Event(EventKind.ACTION_EAT, M);}
			else return ev;
			}
		int i = 0;
		for (PointInfo n : ns) {
			others = n.getEntities(this, others);
			for (Integer other : others) {
					if (other == null) break;
					if(id!=null )
						if(bossHandle!=bi.getOwner(this, other))
						{	if(pi==n)
							{if(e>M*E_attack){
								return new Event(EventKind.ACTION_ATTACK, other);
							}}
							else
								{if(e>M*E_moveattack){
									// Index 0 of ns is the being's own point, so i-1 is this
									// point's index among the neighbours, and Pdirection 1 keeps
									// that heading.
									direction = i-1; 
									Pdirection=1f;
									return new Event(EventKind.ACTION_MOVE_ATTACK,  n.getLocation());
								}
								}
						}	
					}
					
				
			i++;
		}


		

	
	
		

		if(R==Single.role.guard)
		{	ns.remove(pi);
		float max=0;
		Location mloc=null;
		for (PointInfo n : ns) {
			if (n.getCount(this)>max) {max=n.getCount(this);mloc=n.getLocation();};
			}
			if(max>0 & napr!=0)
				return new Event(EventKind.ACTION_MOVE_TO, mloc);
			else {R = Single.role.warrior;};
			}
		
		
		if(R==Single.role.warrior
			   && (sumM*0.1f>=avail || Util.frnd()<P_warrion_away))
		{
			ns.remove(pi);
			float max=0;
			Location mloc=null;
			for (PointInfo n : ns) {
				// Each richer neighbour is taken only 60% of the time, so the choice is not always
				// the single richest one.
				if (n.getCount(this)>max && Util.frnd()<0.6f) {max=n.getCount(this);mloc=n.getLocation();};
			}
				if(max>0)
					return new Event(EventKind.ACTION_MOVE_TO, mloc);
				if(Util.frnd()< P_change_direction ) {
					direction = Util.rnd(ns.size());
					if(Pdirection<=1f-P_imortant_direction) {Pdirection+=P_imortant_direction;};
				}
				
				int idx = direction;
				int nidx = Util.rnd(ns.size());
				// The stored heading is replaced by a random index when the draw reaches
				// Pdirection (unless the two indices sum to 9), or when the heading is past the
				// last neighbour.
				if((Util.frnd()>=Pdirection && nidx + idx !=9) || direction>ns.size()-1) idx = nidx;
				ev = new Event(EventKind.ACTION_MOVE_TO, ns.get(idx).getLocation()); 
		}

		// Null when no branch chose an action.
		return ev;
	}

	
	// birth probability shrinks as the population grows
	private Event maybeBorn(float e, Single.role r) {
			// The base rate is 1 over the fourth root of count+1: 15 beings gives 1/2 = 0.5. The
			// exact-mass checks below may override it.
			BornK=1/(float)Math.sqrt(Math.sqrt(currentCount+1));
			if(M>=11*1.21) 
			{BornK=1/(float)Math.sqrt(Math.sqrt(currentCount+1));};
			if(M==11*1.1) 
			{BornK=0.5f;};
			if(M==11) 
			{BornK=0.8f;}; 
			if(M==M0)
			{BornK=1f;};
			if (currentCount < maxCount) {
				// A birth also needs energy above 85% of mass.
				if (e > M*E_born && Util.frnd() < BornK) {
					BeingParams bp = getParams();
					bp.parameter = r;
					return new Event(EventKind.ACTION_BORN, bp);
					
				}
			}
			return null;
		}

	@Override
	public synchronized void processEvent(BeingInterface bi, Event e) {
		switch (e.kind()) {
		case BEING_BORN:
			// The counters rise before init, so prior records this being's place in birth order.
			currentCount++;
			priority++;
			init(bi, bi.getId(this), (BeingParams)(e.param()));
			break;
		case BEING_DEAD:
			beingsById.remove(id);
			currentCount--;
			break;
		case BEING_ATTACKED:
			bi.log(this, "attacked by "+e.sender()+" of "+bi.getOwner(this, e.sender())+" damage: "+e.param());
			break;
		case BEING_ENERGY_GIVEN:
			bi.log(this, "got "+e.param()+" energy from "+e.sender());
			break;
		}
	}

	@Override
	public String getName() {
		return "Orion";
	}


	@Override
	public void reinit(UserGameInfo info) {
		// The id map and the priority counter are not cleared here.
		currentCount = 0;
		bossHandle = null;
		Util.log("game "+info.kind+" maxTurns="+info.maxTurns);
	}

	@Override
	public BeingParams getParams() {
		return new BeingParams(M0, S0, Single.role.queen);
	}

	public String getOwnerName(){
		return boss;
	}

	public synchronized static long getPriority() {
		return priority;
	}

	
	private void init(BeingInterface bi, Integer id, BeingParams bp) {
		this.id = id;
		beingsById.put(id,this);
		// Stored mass is 1.1 times the given mass.
		M=bp.M*1.1f;
		S=bp.S;
		direction = Util.rnd(8);
		others = new Integer[1];
		// The first being to initialise fixes the owner handle that all later beings compare
		// against.
		if (bossHandle == null) {
			bossHandle = bi.getOwner(this, id);
		}
		this.prior = getPriority();
		this.R = (Single.role) bp.parameter;
		Pdirection=1f;
	}

}
