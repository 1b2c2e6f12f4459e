/*
 * Drives a creature that each turn first tries to give birth, then eats where it stands, then
 * hands energy to a neighbour, and otherwise moves toward food or along a fixed direction.
 * makeTurn calls maybeBorn before anything else, and a birth event it returns skips the eat, give
 * and move branches. A child's direction, turn count and stay-in-place flag travel in the
 * BeingBurnInfo its parent attaches to the cloned params, and init decodes them when processEvent
 * sees BEING_BORN, so that event must arrive before the first makeTurn. FindedREG and bossHandle
 * are static, shared by every instance and cleared by reinit.
 */
package quametix.beings;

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

public class Inet implements Being {
    private BeingBurnInfo burnInfo;

    /**
     * Carried to a child through BeingParams.parameter: the parent id, an index into the movemap
     * tables, the parent's turn count at birth and whether the child should stay put.
     */
    private class BeingBurnInfo
    {
        public int direction;
        public int id;
        public int iNumTurn;
        public boolean bStatic;

        public BeingBurnInfo(int id_, int direction_, int numturn_, boolean stat_)
        {
            id = id_;
            direction = direction_;
            iNumTurn = numturn_;
            bStatic = stat_;
        };
    }

    /**
     * Index-to-direction tables with 17 entries each, chosen in init by the creature's S (3 and
     * above, 2 and above, 1 and above).
     */
    private Integer[] movemap3 = {0,3,6,21,26,41,44,47,1,4,13,33,46,43,34,14,0};
    private Integer[] movemap2 = {0,2,4,10,13,19,21,23,0,2,4,10,13,19,21,23,0};
    private Integer[] movemap1 = {0,1,2,3,4,5,6,7,0,1,2,3,4,5,6,7,0};
    /**
     * Shared by all creatures. Once it passes 15, any creature on a point with growth rate above
     * 0.01 never takes the move branch again in this game; reinit resets it.
     */
    static int FindedREG = 0;
    static final float M0 = 10.0f;
    static final float S0 = 3.0f;

    static final float  BURN_POROG = 0.1f;
    static final float MINMASS = 6.0f,MAXMASS = 20.0f;//абсолютные пределы изменения массы

    static final float MIN_FOOD_ON_CURRENT_LOCATION_TO_EAT = 0.2f,
                    MIN_FOOD_ON_OTHER_LOCATION_TO_EAT = 0.6f,
                    MIN_FOOD_TO_GROWTH = 5.0f;
    private int TURN_POROG = 100;
    static Object bossHandle = null;
    /**
     * While fewer than this many births have been requested, and this creature is not static,
     * children are created movable; later children are static.
     */
    private int MAX_NUM_CHILD = 2;
    private int iNumTurn = 0;
    private int iNumChild = 0;
    private boolean bFindFood = false;
    private int direction;
    /**
     * Mass and S copied from the birth params; M scales every energy threshold in makeTurn and
     * maybeBorn.
     */
    private float M,S;
    private boolean s_bMINBORNVARIATION = false;
    /**
     * Location where init ran; compared by reference, so only that same object counts as home.
     */
    private Location home;
    private boolean bStat = false;
    private float E_eat;
    /**
     * Buffer passed to getEntities each turn; others[0] is compared with id to tell whether this
     * creature is listed first.
     */
    Integer[] others;
    Integer id;
    private float min(float a, float b)
    {
          if (a<b) return a;
          return b;
    }
    private float max(float a, float b)
    {
          if (a<b) return b;
          return a;
    }
    private int min(int a, int b)
    {
          if (a<b) return a;
          return b;
    }
    private int max(int a, int b)
    {
           if (a<b) return b;
           return a;
    }
	public synchronized Event makeTurn(BeingInterface bi)
        {

            // Counted before any branch, so the turn-150 tests below use the updated count.
            iNumTurn++;
            Event ev = null;
            PointInfo pi = bi.getPointInfo(this);
            float e = bi.getEnergy(this);// текущий запас энергии
            float avail = pi.getCount(this);// сколько здесь есть корма
            float re = pi.getGrowthRate(this);// коэфф. роста количества кормов
            others = pi.getEntities(this, others);

               if (ev==null){ ev = maybeBorn(e);}

               // Entered when no birth was requested and more than 0.2 food is here, since that
               // test implies the 0.04 one. Away from home, or when static, the creature eats:
               // with M = 10 and energy under 2 it asks for 0.04, otherwise for 10. At home and
               // not static it falls through.
               if ((avail > 0.04 ||
                   others[0].intValue() == id.intValue() || e < 0.2 * M) &&
                  ev == null && avail > MIN_FOOD_ON_CURRENT_LOCATION_TO_EAT)
                  // если на текущей точке нет никого
                  // и если количества корма не критические
            {
                if (Util.frnd()<BURN_POROG){}
                   if (pi.getLocation() != home || bStat == true) {
                    others = null;

                    // но не на базе и не стоит перемещаться
                    if (e < 0.2*M) {
                          return new Event(EventKind.ACTION_EAT, 0.004 * M);
                  }
                   return new Event(EventKind.ACTION_EAT, M);
              }
            }
            // After turn 150, with energy between 25% and 80% of M and almost no food here, it
            // gives 0.1*M to the first listed entity when that is not itself.
            if (e > 0.25f * M && e < 0.8f * M && avail < 0.04 && others[0].intValue() != id.intValue() && iNumTurn > 150)
            {
                return new Event(EventKind.ACTION_GIVE, others[0], 0.1f*M);
            }
               // Low energy ends the turn with no action rather than spending it on a move.
               if (iNumTurn>0 && e<0.2*M){ return null;}
            if (re > 0.01 && FindedREG > 15)
            {
                bFindFood = true;
            };
            others = null;
            if (ev==null&&bFindFood==false)
            {
                if (bStat) {}
                if (iNumTurn >= TURN_POROG) {}
                List<PointInfo> ns = bi.getNeighbourInfo(this);
                for (PointInfo n : ns)
                {
                   // The first neighbour in list order with more than 0.6 food that is not home is
                   // chosen; a creature that has already requested two births also sets bFindFood
                   // and adds one to FindedREG.
                   if (n.getCount(this) > MIN_FOOD_ON_OTHER_LOCATION_TO_EAT)
                   if (n.getLocation() != home)
                   {
                      ev = new Event(EventKind.ACTION_MOVE_TO, n.getLocation());
                      if (iNumChild >= 2) { bFindFood = true; FindedREG ++; }
                      break;
                   }
                }

                // Fetched even when a neighbour was chosen. Otherwise the stored direction picks
                // the target, clamped to the last index: direction 21 with 9 reachable locations
                // gives index 8.
                List<Location> rl = bi.getReachableLocations(this);
                if (ev == null)
                {
                    int idx = Util.rnd(rl.size());
                    idx = min(direction,rl.size()-1);
                    ev = new Event(EventKind.ACTION_MOVE_TO, rl.get(idx));
                };

                return ev;
            }
            return ev;
	}

    private Event maybeAttack(BeingInterface bi,
        float e, Integer other)
    {
         return null;
    }

    /**
     * Requests a birth when energy exceeds 0.02 + 0.8*M, which is 8.02 for M = 10. The child's
     * index is redrawn until it differs from this creature's direction.
     */
    private Event maybeBorn(float e)
   {
          float iToBurnConst = 0.8f;
          if (e > (BURN_POROG * (1.0f - iToBurnConst) + iToBurnConst * M))
          {
            if (Util.frnd() < 0.5f) {}
            int burndirection = direction;
            do
            {
                burndirection = Util.rnd(16);
            }
            while (burndirection == direction);

            BeingBurnInfo burninfo;
            if (iNumChild < MAX_NUM_CHILD && bStat==false)
            {
                burninfo = new BeingBurnInfo(id, burndirection, iNumTurn, false);
            }else
            {
                burninfo = new BeingBurnInfo(id, burndirection, iNumTurn, true);
            }

            // Starts from the base params (M = 10, S = 3); after turn 150 they come from this
            // creature instead, so M = 10 gives a child mass of 12 (capped at 20) and S = 3 gives
            // 2.4 (floored at 1).
            BeingParams bpburn = getParams().clone();
            bpburn.parameter = burninfo;

            if (iNumTurn > 150) bpburn.M = min(M*1.2f, MAXMASS);
            if (iNumTurn > 150) bpburn.S = max(S*0.8f, 1.0f);

            // Counted each time a birth event is returned.
            iNumChild++;
            return new Event(EventKind.ACTION_BORN, bpburn);
          }
          return null;
	}

    public synchronized void processEvent(BeingInterface bi, Event e)
    {
        // Only BEING_BORN is handled; every other event kind is ignored.
        switch (e.kind())
        {
          case BEING_BORN:
            init(bi, bi.getId(this), (BeingParams)e.param());
            break;
        }
    }

    public String getName() {
       return "SirdenJoren";
    }

    public BeingParams getParams() {
        return new BeingParams(M0, S0);
    }

    public String getOwnerName() {
	    return "Inet";
    }
    // сбрасываем общее для всех существ состояние
    public void reinit(UserGameInfo info) {
            bossHandle = null;
            FindedREG = 0;
    }

    /**
     * Because M and S come from the birth params, a child keeps the mass and S its parent derived
     * for it.
     */
    private void init(BeingInterface bi, Integer id, BeingParams bp) {
            this.id = id;
            M = bp.M;
            S = bp.S;
            getParams();
            // Only the first creature initialised since reinit stores the owner value.
            if (bossHandle == null) {
             bossHandle = bi.getOwner(this, id);
            }

            burnInfo = (BeingBurnInfo)bp.parameter;
            if (burnInfo != null)
            {
                  // Later tests overwrite earlier ones, so the highest table whose S bound holds
                  // wins; with S below 1, direction keeps its prior value.
                  if (S >= 1.0) direction = movemap1[burnInfo.direction];
                  if (S >= 2.0) direction = movemap2[burnInfo.direction];
                  if (S >= 3.0) direction = movemap3[burnInfo.direction];
                  // The child continues its parent's turn count, so a child born after turn 150 is
                  // already past that limit.
                  iNumTurn = burnInfo.iNumTurn;
                  bStat = burnInfo.bStatic;
            } else
            {
                  if (S >= 1.0) direction = movemap1[Util.rnd(16)];
                  if (S >= 2.0) direction = movemap2[Util.rnd(16)];
                  if (S >= 3.0) direction = movemap3[Util.rnd(16)];
                  iNumTurn = 0;
                  bStat = false;
                  burnInfo = new BeingBurnInfo(0,direction,0,false);
            }
            home = bi.getPointInfo(this).getLocation();
            E_eat = 0.6f*M;
            // One-element buffer for the first getEntities call.
            others = new Integer[1];
    }


}
