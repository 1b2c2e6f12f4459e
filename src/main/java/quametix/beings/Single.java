/*
 * Controls one being of a team in a turn-based resource game. Each turn, makeTurn reads the
 * being's point and its neighbours through BeingInterface, sums own and enemy mass, picks a role,
 * and returns an eat, attack, move or birth event. Beings on a growing point register their id in
 * the shared static hloc map, and their index in that list decides the role: index 0 is queen, the
 * next few are guards, the rest are warriors. Static fields are shared by every instance:
 * bossHandle identifies the team, currentCount is kept by processEvent, and SUME/SUMM drive the
 * birth chance. reinit clears this shared state.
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

public class Single implements Being {
 //=============================================================
 //          ==para==
 public enum role {
 	warrior,queen,guard;
 	
 	public String toString()
  {
 		switch (this){
 			case queen :  return "queen "  ;
 			case guard :  return "guard "  ;
 			case warrior :return "warrior ";
 		}
 		return "no_role "; 		
 	}
 		
 }	
 /**
  * Selects what locationList does with the given id.
  */
 public enum operation {insert,delete,find};
 
 
 /**
  * Owner of the first being initialised. Every friend-or-foe check compares an owner against it by
  * reference.
  */
 protected static Object bossHandle = null;
 protected final static float M0 = 3.0f; // initial mass
 protected final static float S0 = 1.0f;
 protected static String boss="Xit_3.0";
 
  protected final static float E_eatfull=0.35f; // eat when energy < M*E_eatfull
  protected final static float E_born=0.85f;  // may give birth when energy > M*E_born
  /**
   * Allied mass is multiplied by this before comparing it with enemy mass, so allies attack when
   * they have at least about 83% of the enemy mass.
   */
  protected static  float E_agr=1.2f;
  protected static  float E_dominir=0.9f;
  protected static  float E_sitdown=0.07f;
 
 
 Integer id;
 private Location P; // current location
 
 private role R=role.warrior; // current role
 
 private float M=M0; // current mass
 private float S=S0;
 
 Location lastLocation;
 private int direction;
 private float Pdirection;
 /**
  * Set when a warrior walks off a growing point, so on its next turn it skips heading for the
  * richest neighbour and keeps walking.
  */
 boolean gofromres=false;
 
 
 protected static  float E_war_attack=0.4f;
 protected static  float E_war_moveattack=0.6f;
 
 
 
 protected static  float E_guard_attack=0.4f;
 protected static  float E_guard_moveattack=0.8f;
 
 protected static float  P_warrior_eat=1f;
 
 protected static float  P_change_direction=0.02f; // probability of changing the movement direction
 protected static float  P_imortant_direction=0.3f;
 protected static float  boom=0.05f; 
 
 protected static float  maxGrow=7.5f; // maximum growth rate
 static int NUM_GROW;
 
 protected static int  currentCount = 0; // current number of beings
 
 protected static Integer[] neighbourByDirection = {3,0,1,2,4,7,6,5,3,0}; // neighbour index by direction
 
 
 
 /**
  * Location to ordered list of the ids registered there; the order assigns queen, guards and
  * warriors.
  */
 protected static  HashMap<Location, ArrayList<Integer>> hloc= new HashMap<Location, ArrayList<Integer>>();
 
 //==para test==
  private static float SUME=0.0f;
  private static float SUMM=0.0f;
 
  private static int loggerId=0;
  private static int turn=0;
    
 boolean deb_log1=false;
 boolean deb_log2 = true;
 //=============================================================
 
 public @Override String getName() {
  return "Xit_3.0";
 }
 //=============================================================
 public synchronized Event makeTurn(BeingInterface bi) {
 
     Event ev=null;  

  // pi goes first in ns, and later steps test "n==pi" or "pi==ns.get(i)" by identity to tell the
  // own point from neighbours.
  PointInfo pi=bi.getPointInfo(this);
  float e=bi.getEnergy(this);
  
  P=pi.getLocation();
  float sumGrow=pi.getGrowthRate(this); // current growth rate
  
  float sumEnemyM=0.0f;
  float sumM=0.0f;
  float sumEnemyM0=0.0f;
  float sumM0=0.0f;
  
  ArrayList<PointInfo> ns=new ArrayList<PointInfo>();
  ns.add(pi);
  
  ns.addAll(bi.getNeighbourInfo(this));
  
  // sumM/sumEnemyM cover the own point plus neighbours; sumM0/sumEnemyM0 cover only the own point.
  for (PointInfo n : ns) {
   for (Integer other: n.getEntities(this, null)){
    if (other==null) break;
    if (bossHandle!=bi.getOwner(this, other)) {
 		 sumEnemyM+=bi.getMass(this, other);
 		 if (n==pi) sumEnemyM0+=bi.getMass(this, other);
    }
    else {
 		 sumM+=bi.getMass(this, other);
 		 if (n==pi) sumM0+=bi.getMass(this, other);
    }
   }
  }
  
  //==test== 
  SUME+=e;
  SUMM+=M;
  if (loggerId==0) loggerId=id;
  if (loggerId==id) {
  	turn++;
  	Util.log("*======================================* ход= "+turn+" кол-во="+currentCount+"*======================================*");
  	Util.log("hashtable="+hloc.size()+" количество ресурсов="+133);
  	// Restarting the sums on the logging being's turn makes SUME/SUMM the total energy over total
  	// mass of the beings that moved since then.
  	SUME=e;
   	SUMM=M;
  }
  // low energy: eat
  if (e<M*E_eatfull && pi.getCount(this)>0) {
  	if (deb_log1) bi.log(this, "" + P + " ПОЛУДОХЛЫЙ ЕСТ "+ ":"+"[M= "+M+",e= "+e+"]");
  	return new Event(EventKind.ACTION_EAT, M-e); 
  }     
  
  int number=1;

  if (sumGrow>0) { // on a growing resource: register here and pick a role by position in the list
   // An id not yet listed gets -1 and is appended. number stays -1, so the being is queen for this
   // turn.
   number=locationList(P,id,operation.find);
   if (number<0) locationList(P,id,operation.insert);
   
   
   // Example: 100 beings at growth 3.75 give (int)(100*0.07*0.5)=3, then 3*1.5=4.5 truncates to 4
   // guards.
   int colguard=(int)(currentCount*E_sitdown*sumGrow/maxGrow);  
   // The compound assignment converts the float product back to int, dropping the fraction.
   if (sumGrow>0.03f) colguard*=1.5f;
   
   R=role.queen;
   if (number>0) {
   	if (number<=colguard) {
   		R=role.guard;
   		
   	}
   	else {
   		{   			
   			R=role.warrior;
   		}
   	}
   	
   }
  }

  // This also holds off a growing point: enough food to match the mass turns a warrior into a
  // queen.
  if (R==role.warrior && pi.getCount(this)>=M) R=role.queen;
  

 // When not on a growing point, number keeps its default of 1, so a queen there becomes a warrior
 // once food falls below 10% of its mass or any enemy is near.
 if (R==role.queen && number>0 && (pi.getCount(this)<0.1f*M ||sumEnemyM>0))  R=role.warrior;

  
  
  switch (R) {
  case queen :  
 
   	// Queen either gives birth or eats up to full energy; either way the turn ends here.
   	if ((ev=maybeBorn(e))==null)
   	 {
   			if (deb_log1) bi.log(this, ""+P+" ЕСТ "+R +":"+"[M= "+M+",e= "+e+"]");
   	  		return new Event(EventKind.ACTION_EAT, M-e); 
   	 }
 	else{
 		if (deb_log1) Util.log(P.toString()+" id= "+id + " "+R.toString()+"in "+"РОЖДЕНИЕ ОСОБИ "+"[M= "+M+",e= "+e+"]");
 		return ev;
 		}
 	case guard :

 		for (int i=0;i<ns.size();i++) {
 			for (Integer other: ns.get(i).getEntities(this, null)){
 			   	if (other==null) break;
 			    if (bossHandle!=bi.getOwner(this, other)){
 		 			if (pi==ns.get(i))
 		 			{
 		 				if (e>M*E_guard_attack) {
 		 					if (deb_log1) bi.log(this, ""+P+" АТАКА "+R+":"+"[M= "+M+",e= "+e+"]");
 		 					return new Event(EventKind.ACTION_ATTACK, other);
 		 				}
 		 				// Ends only the scan of the own point's entities; neighbours are still
 		 				// checked.
 		 				break;
 		 			}
 		 			else if (e>M*E_guard_moveattack || sumM*E_agr>=sumEnemyM) {
 		 				locationList(P,id,operation.delete);
 		 				if(deb_log1) bi.log(this, ""+P+" АТАКА В ДВИЖЕНИИ "+R+":"+"[M= "+M+",e= "+e+"]");
 		 				
 		 				for(int at: ns.get(i).getEntities(this, null)){
 		 					if(at==other ) return new Event(EventKind.ACTION_MOVE_ATTACK, other);
 		 				}
 		 			
 		 				
 		 			}
 			    }
 			}
 		}
 		// A guard that did not attack goes on to the eating and movement rules below.
 		break;
	case warrior :
    
    for (int i=0;i<ns.size();i++) {
     for (Integer other: ns.get(i).getEntities(this, null)){
      if (other==null) break;
      if (bossHandle!=bi.getOwner(this, other)){
       if (pi==ns.get(i))
       {
        // Attacks on its own point when energy is above 40% of mass or allies there outweigh
        // enemies by the E_agr margin.
        if (e>M*E_war_attack || sumM0*E_agr>=sumEnemyM0) {
         if (deb_log1) bi.log(this, ""+P+" АТАКА "+R+":"+"[M= "+M+",e= "+e+"]");
         return new Event(EventKind.ACTION_ATTACK, other);
        }
       }
       else if (e>M*E_war_moveattack || (sumM*E_agr>=sumEnemyM && e>M*E_war_attack) ) // move-attack only onto a growing point
       {
        if (ns.get(i).getGrowthRate(this)>0)
        {
         locationList(P,id,operation.delete);
         if(deb_log1) bi.log(this, ""+P+" АТАКА В ДВИЖЕНИИ "+R+":"+"[M= "+M+",e= "+e+"]");
         return new Event(EventKind.ACTION_MOVE_ATTACK, other);
        }
       }
      }
     }
    }
    break;
    
   }
 
    // Guards eat whenever food is at least 5% of mass. For a warrior at e/M=0.5 the random test
    // needs frnd<0.15, and the food plus growth must also cover a tenth of the allied mass here.
    if (e<=M && pi.getCount(this)>=0.1f*M*0.5f && ((R==role.warrior && (Util.frnd()+E_eatfull<1-e/M) && sumM0*0.1f<=pi.getCount(this)+sumGrow) || R==role.guard)) {
	  {
  	  if (deb_log1) bi.log(this, ""+P+" ЕСТ "+R +":"+"[M= "+M+",e= "+e+"]");
 	     return new Event(EventKind.ACTION_EAT, M-e); 
	  }
	  
    } 
     
    switch (R){
    	case guard: // go back to a resource point
    		// A guard off a growing point heads for the neighbour with food, or becomes a warrior
    		// if none has any.
    		if (sumGrow==0) {ns.remove(pi);
		     float max=0f;
		     int best=0;
		      for(int i=0;i<ns.size();i++){
		       PointInfo n=ns.get(i);
		          // The test uses food alone, while max stores food plus growth rate.
		          if(n.getCount(this)>max) {
		           max=n.getCount(this)+n.getGrowthRate(this);
		           best=i;
		          }
		     }
		      if (max>0)
		       { 
		    	   	locationList(P,id,operation.delete);
		      		if (deb_log1) bi.log(this, ""+P+" ИДЁТ ДОМОЙ "+R+":"+"[M= "+M+",e= "+e+"]");
		     	   return new Event(EventKind.ACTION_MOVE_TO, (ns.get(best).getLocation()));
		       }
		      else {
		    		if (deb_log1) bi.log(this, ""+P+" СТАЛ ВОИНОМ (НЕ СМОГ ВЕРНУТЬСЯ)"+R+":"+"[M= "+M+",e= "+e+"]");
		    		deb_log1 = false;
		    		// After this the switch breaks and the being eats this turn.
		    		R=role.warrior;
		      }
    		}
    		break;
    	case warrior:
    		ns.remove(pi);
    	     float max=0f;
    	     int best=0;
    	      for(int i=0;i<ns.size();i++){
    	       PointInfo n=ns.get(i);
    	          // Each candidate is skipped with a 20% chance, which adds randomness to where
    	          // warriors go.
    	          if(n.getCount(this)>max && (Util.frnd()<0.8f)) {
    	           max=n.getCount(this)+n.getGrowthRate(this);
    	           best=i;
    	          }
    	     }
    	      
    	      if (max>0  && gofromres==false && (Util.frnd()<0.8f))
    	       { 
    	    	   	locationList(P,id,operation.delete);
    	    	   	
    	      		if (deb_log1) bi.log(this, ""+P+" ИДЁТ К ЕДЕ "+R+":"+"[M= "+M+",e= "+e+"]");
    	     	   return new Event(EventKind.ACTION_MOVE_TO, (ns.get(best).getLocation()));
    	       }
    	      
    	      
    	      gofromres=false;
    	      // With 2% chance, picks a new heading and a new Pdirection.
    	      if (Util.frnd()<P_change_direction) {
    	    	  direction=Util.rnd(ns.size())+1;
    	    	  Pdirection=Util.frnd();
    	    	  // Any draw at or below 0.7 is raised by 0.3.
    	    	  if (Pdirection<=1-P_imortant_direction) Pdirection+=P_imortant_direction;
    	      }
    	      
    	      // neighbourByDirection repeats its first two entries at indices 8 and 9, so a
    	      // one-step drift past 7 maps to the same neighbours as the start.
    	      int idx=direction;
    	      int nidx=Util.rnd(-1,1);
    	      // The heading drifts by the random step only when a draw reaches Pdirection, so a
    	      // higher Pdirection keeps the course straighter.
    	      if (Util.frnd()>=Pdirection){
    	    	  idx+=nidx;
    	      }
    	      
    	      // Leaving a growing point sets gofromres, so next turn the being keeps walking
    	      // instead of turning back to food.
    	      if (sumGrow>0) gofromres=true;
    		  locationList(P,id,operation.delete);
    		  if (deb_log1) bi.log(this, ""+P+" ИДЁТ ПО НАПРАВЛЕНИЮ "+R+":"+"[M= "+M+",e= "+e+"]");
    	      // The table yields indices up to 7, so with fewer neighbours they wrap around the list.
    	      return new Event(EventKind.ACTION_MOVE_TO, (ns.get(neighbourByDirection[idx]%ns.size()).getLocation()));
    		   		
   		
    }

    // Only guards reach here: queens and warriors have already returned.
    if (deb_log1) bi.log(this, ""+P+"ЕСТ ОТ БЕЗДЕЛЬЯ "+R +":"+"[M= "+M+",e= "+e+"]");
    return new Event(EventKind.ACTION_EAT, M-e); 
    
 }
 
 
 //================================================
 private void init(BeingInterface bi, Integer id, BeingParams bp) {
  this.id = id;
  // The new being starts 0.3 heavier than the mass passed in its params.
  M = bp.M+0.3f;
  S = bp.S; 
  P=bi.getPointInfo(this).getLocation();
  direction=Util.rnd(8);
  // Pdirection of 1 makes the drift draw fail until the first heading change.
  Pdirection=1;
  // The first being initialised fixes the team's owner handle for all instances.
  if (bossHandle==null) bossHandle=bi.getOwner(this, id);
 }

 //===============================================================================
 public synchronized void processEvent(BeingInterface bi, Event e) { 
  switch (e.kind()) {
   case BEING_BORN: 
    currentCount++;
    init(bi, bi.getId(this), (BeingParams) e.param());
    break;

  case BEING_DEAD:
	  // Frees the logger slot so the next being to move takes over the per-round log.
	  if(id==loggerId) loggerId=0;
   currentCount--;
   // Removes the dead id from its point's list so that later beings move up in the role order.
   locationList(P,id,operation.delete);
   if (deb_log2)      bi.log(this, P.toString() + " DEAD ");

   break;

  case BEING_ATTACKED:
   if (deb_log2)
    bi.log(this, P.toString() + " attacked by " + e.sender() + " damage: " + e.param());
   break;

  case BEING_ENERGY_GIVEN:
   if (deb_log2) bi.log(this, P.toString() + " got " + e.param() + " energy from " + e.sender());
   break;
  }
 }

 // insert/delete an id at a location; find returns the id's index in that list, or -1
 private synchronized int  locationList(Location key, Integer id, operation oper){
	 
	 			// With no list at key, only insert does anything (it creates the list); every
	 			// operation returns -1 in this case.
	 			if (hloc.containsKey(key)== false)  {
	 			
		 			if (oper==operation.insert){
			 			ArrayList<Integer>a=new ArrayList<Integer>();
			    			a.add(id);
			    			hloc.put(key,a);
		 			}    			return -1;
	 			}
	 			else switch (oper) {
		 			case insert : 
		    			hloc.get(key).add(id);
		   			break;
		 			case delete :
		    			// id is an Integer, so ArrayList.remove(Object) removes by value, not by
		    			// index. An emptied list stays in the map.
		    			hloc.get(key).remove(id);
		   			break;
		 			case find  :
		 					 			   // Returns the id's index in the list, 0 if the scan
		 					 			   // throws, and -1 otherwise.
		 					 			   int it=0;
		 					 			   ArrayList<Integer> list=hloc.get(key);
		 					 			   if (list!=null && !list.isEmpty()) {
		 					 			    try {
		 					 			     for ( Integer i : list) {
		 					 			      if ( i == id ) return it;
		 					 			      it++;
		 					 			     }
		 					 			    } catch (Exception ex) {
		 					 			     return 0;
		 					 			    }
		 					 			   }
		 				   break;
		 	}
			 	 			 
	 				// Insert and delete on an existing list also return -1.
	 				return -1;
 }
  
	private Event maybeBorn(float e) {
		// Example: SUME/SUMM of 0.6 gives birth with chance 0.25 once energy is above 85% of mass.
		if (e>E_born*M && Util.frnd()<SUME/SUMM-E_eatfull)
			{			
				return new Event(EventKind.ACTION_BORN, getParams());
			}
	
		return null;
	}

 public @Override void reinit(UserGameInfo info) {
  // Clears all shared static state so the next game starts with no team owner, count or location
  // lists.
  currentCount = 0;
  bossHandle = null;
  loggerId=0;
  turn=0;
  SUME=0.0f;
  SUMM=0.0f; 
  lastLocation=null;
  hloc.clear();
 }

 public @Override String getOwnerName() {
  return boss;
 }
 
 public BeingParams getParams() {
 	// The child gets the parent's current mass and S.
 	return new BeingParams(M,S);
  }



}
