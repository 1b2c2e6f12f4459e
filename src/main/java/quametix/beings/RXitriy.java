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

public class RXitriy implements Being {

    @Override
    public String getName() {
        // "Xit_" + 5.0f yields "Xit_5.0", the same string as boss.
        return "Xit_" + M0;
    }

    @Override
    public synchronized Event makeTurn(BeingInterface bi) {
        Event ev = null;

        // setting local variables to frequently used values
        PointInfo pi = bi.getPointInfo(this); // point on which being is located
        float e = bi.getEnergy(this); // being's energy
        ArrayList<PointInfo> ns = new ArrayList<PointInfo>(); // neighbouring points
        location = pi.getLocation();

        // best food amount found among the neighbours and its index
        float max = 0.0f;
        int best = 0;
        float sumGrow = pi.getGrowthRate(this);

        // just value to calculate sums 
        Integer other;

        // summary masses of my and others beings on point location
        float sumEnemyM = 0.0f;
        float sumM = 0.0f;
        float sumEnemyM0 = 0.0f;
        float sumM0 = 0.0f;

        // calculating character of location and neighbours for being
        ns.add(pi);
        ns.addAll(bi.getNeighbourInfo(this));

        for (PointInfo n : ns) {
            // A null entry ends the scan of a point; later entries are not read.
            for (int k = 0; k < n.getEntities(this, null).length; k++) {
                other = n.getEntities(this, null)[k];
                if (other == null) {
                    break;
                }
                // bossHandle is shared by all beings of this class, so any being with a different
                // owner object counts as an enemy.
                if (bossHandle != bi.getOwner(this, other)) {
                    sumEnemyM += bi.getMass(this, other);
                    // pi is the first element of ns and is compared by reference, so only the own
                    // point adds to the sums ending in 0.
                    if (n == pi) {
                        sumEnemyM0 += bi.getMass(this, other);
                    }

                } else {
                    sumM += bi.getMass(this, other);
                    if (n == pi) {
                        sumM0 += bi.getMass(this, other);
                    }

                }
            }
        }

        // energy and mass statistics, also used by maybeBorn()
        SUME += e;
        SUMM += bodyMass;
        // The first being to move while loggerId is 0 becomes the logger; its death sets it back to 0.
        if (loggerId == 0) {
            loggerId = id;
        }
        if (loggerId == id) { // the being with the recorded id logs the per-turn statistics
            turn++;
            Util.log("*======================================* ход= " + turn
                    + " кол-во=" + currentCount + "*======================================*");
            Util.log("hashtable=" + hloc.size() + " количество ресурсов=" + 133);
            SUME = e;
            SUMM = bodyMass;
        }

        // If energy level is low for being and on location there is food - eat it
        if (e < E_eatfull * bodyMass && pi.getCount(this) > 0.0f) {
            if (deb_log1) {
                bi.log(this, "" + location + " ПОЛУДОХЛЫЙ ЕСТ "
                        + ":[M= " + bodyMass + ",e= " + e + "]");
            }
            return new Event(EventKind.ACTION_EAT, bodyMass - e);
        }

        // queen hive activity
        int number = 1;

        // CHECK FOR NEST --------------------------------------
        if (sumGrow > 0.0f) {
            // number is this being's position in the list for this location; -1 means it was absent
            // and is appended now, so on that turn it keeps the queen role.
            number = locationList(location, id, operation.find);
            if (number < 0) {//place is available
                locationList(location, id, operation.insert);
            }
// set number of being for current point

            int colguard = (int) (currentCount * E_sitdown * sumGrow / maxGrow);

            if (sumGrow > 0.03f) {
                // Compound assignment on an int truncates the product, so a quota of 7 becomes 10,
                // not 10.5.
                colguard *= 1.5f;
            }

            // Position 0 is the first arrival and stays queen, later positions up to the quota
            // guard the point, and the rest are warriors. On a point without growth number stays 1
            // and the previous role carries over.
            currentRole = role.queen;
            if (number > 0) {
                if (number <= colguard) {
                    currentRole = role.guard;
                } else {
                    currentRole = role.warrior;
                }
            }

        }

        if (currentRole == role.warrior && pi.getCount(this) >= bodyMass) {
            currentRole = role.queen; // if being mode allowed to be changed - start collect strategic resources
        }
        // a queen that is not first on the point leaves when food runs low or enemies are near
        if (currentRole == role.queen && number > 0 && (pi.getCount(this) < 0.1f * bodyMass || sumEnemyM > 0.0f)) {
            currentRole = role.warrior;
        }

        switch (currentRole) {
            case queen:
                if ((ev = maybeBorn(e)) == null) {
                    if (deb_log1) {
                        bi.log(this, "" + location + " ЕСТ " + currentRole + ":[M= " + bodyMass + ",e= " + e + "]");
                    }
                    return new Event(EventKind.ACTION_EAT, bodyMass - e);
                }
                if (deb_log1) {
                    Util.log(location.toString() + " id= " + id + " " + currentRole.toString()
                            + "in " + "РОЖДЕНИЕ ОСОБИ " + "[M= " + bodyMass + ",e= " + e + "]");
                }
                return ev;
            case guard:
// if near to point can fight and attack then do so
                for (int i = 0; i < ns.size(); i++) {

                    for (int k = 0; k < ns.get(i).getEntities(this, null).length; k++) {
                        other = ns.get(i).getEntities(this, null)[k];
                        if (other == null) {
                            break;
                        }
                        if (bossHandle != bi.getOwner(this, other)) {
                            if (pi == ns.get(i)) {
                                if (e > bodyMass * E_guard_attack) {
                                    if (deb_log1) {
                                        bi.log(this, "" + location + " АТАКА " + currentRole + ":[M= " + bodyMass + ",e= " + e + "]");
                                    }
                                    return new Event(EventKind.ACTION_ATTACK, other);
                                }
                                // On its own point a guard too weak to attack stops scanning that
                                // point and moves on to the neighbours.
                                break;
                            } else {
                                // Move-attack when energy exceeds half the mass, or when own-team
                                // mass nearby times 1.2 at least matches enemy mass.
                                if (e > bodyMass * E_guard_moveattack || sumM * E_agr >= sumEnemyM) {
                                    // The being is leaving this point, so its id is dropped from
                                    // the point's list before the move.
                                    locationList(location, id, operation.delete);
                                    if (deb_log1) {
                                        bi.log(this, "" + location + " АТАКА В ДВИЖЕНИИ " + currentRole + ":[M= " + bodyMass + ",e= " + e + "]");
                                    }
                                    // The target point is read again and the move-attack is
                                    // returned only if other is still listed there.
                                    for (int at : ns.get(i).getEntities(this, null)) {
                                        if (at == other.intValue()) {
                                            return new Event(EventKind.ACTION_MOVE_ATTACK, other);
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
                break;
            case warrior:
                for (int i = 0; i < ns.size(); i++) {

                    for (int k = 0; k < ns.get(i).getEntities(this, null).length; k++) {
                        other = ns.get(i).getEntities(this, null)[k];
                        if (other == null) {
                            break;
                        }
                        if (bossHandle != bi.getOwner(this, other)) {
                            if (pi == ns.get(i)) {
                                if (e > bodyMass * E_war_attack || sumM0 * E_agr >= sumEnemyM0) {
                                    if (deb_log1) {
                                        bi.log(this, "" + location + " АТАКА " + currentRole + ":[M= " + bodyMass + ",e= " + e + "]");
                                    }
                                    return new Event(EventKind.ACTION_ATTACK, other);
                                }
                            } else {
                                if (e > bodyMass * E_war_moveattack
                                        || (sumM * E_agr >= sumEnemyM && e > bodyMass * E_war_attack)) {
                                    // Warriors only move-attack into points that have growth.
                                    if (ns.get(i).getGrowthRate(this) > 0) {
                                        locationList(location, id, operation.delete);
                                        if (deb_log1) {
                                            bi.log(this, "" + location + " АТАКА В ДВИЖЕНИИ " + currentRole + ":[M= " + bodyMass + ",e= " + e + "]");
                                        }
                                        return new Event(EventKind.ACTION_MOVE_ATTACK, other);
                                    }
                                }
                            }
                        }
                    }

                }
                break;
        }

        // guards, and hungry warriors at a point with enough food, eat
        if (e <= bodyMass) {
            // Half of a tenth, so a being of mass 5 needs at least 0.25 food here.
            if (pi.getCount(this) >= (0.1f * bodyMass) * 0.5f) {
                // && binds tighter than ||, so a guard eats whenever the outer tests pass, while a
                // warrior also needs hunger to beat a random draw and food plus growth covering a
                // tenth of its team's mass here. With e/bodyMass = 0.2 the warrior eats only if
                // the draw is below 0.45.
                if (currentRole == role.warrior && Util.frnd() + E_eatfull < 1 - e / bodyMass
                        && ((sumM0) * 0.1f <= pi.getCount(this) + sumGrow)
                        || currentRole == role.guard) {
                    if (deb_log1) {
                        bi.log(this, "" + location + " ЕСТ " + currentRole + ":[M= " + bodyMass + ",e= " + e + "]");
                    }
                    return new Event(EventKind.ACTION_EAT, bodyMass - e);
                }
            }
        }

// if energy is ok - make actions according the role of being
        switch (currentRole) {
            case guard:
                if (sumGrow == 0.0f) {
                    // Removing the own point leaves indices in ns referring to neighbours only.
                    ns.remove(pi);
                    for (int i = 0; i < ns.size(); i++) { // run through neighbours
                        PointInfo n = ns.get(i);

                        // check if the food more & better
                        if (n.getCount(this) > max) {
                            max = n.getCount(this) + n.getGrowthRate(this);
                            best = i;
                        }
                    }

                    // if better food is available - move to one of them 
                    if (max > 0) {
                        locationList(location, id, operation.delete);
                        if (deb_log1) {
                            bi.log(this, "" + location
                                    + " ИДЁТ ДОМОЙ " + currentRole + ":[M= " + bodyMass + ",e= " + e + "]");
                        }
                        return new Event(EventKind.ACTION_MOVE_TO, ns.get(best).getLocation());
                    }

                    // no food around: the guard becomes a warrior
                    if (deb_log1) {
                        bi.log(this, "" + location + " СТАЛ ВОИНОМ (НЕ СМОГ ВЕРНУТЬСЯ)" + currentRole + ":[M= " + bodyMass + ",e= " + e + "]");
                    }
                    deb_log1 = false;
                    currentRole = role.warrior;
                }
                break;

            case warrior: {
                ns.remove(pi);
                for (int i = 0; i < ns.size(); i++) { // run through neighbours
                    PointInfo n = ns.get(i);

                    // check if the food more & better
                    if (n.getCount(this) > max && Util.frnd() < 0.8f) {
                        max = n.getCount(this) + n.getGrowthRate(this);
                        best = i;
                    }
                }

                // if better food is available - move to one of them 
                if (max > 0 && !gofromres && Util.frnd() < 0.8f) {
                    locationList(location, id, operation.delete);
                    if (deb_log1) {
                        bi.log(this, "" + location
                                + " ИДЁТ К ЕДЕ " + currentRole + ":[M= " + bodyMass + ",e= " + e + "]");
                    }
                    return new Event(EventKind.ACTION_MOVE_TO, ns.get(best).getLocation());
                }

                gofromres = false;

                if (Util.frnd() < P_change_direction) {
                    direction = Util.rnd(ns.size()) + 1;
                    Pdirection = Util.frnd();
                    // Keeps Pdirection at 0.3 or more: a draw of 0.2 becomes 0.5, while 0.9 stays
                    // 0.9.
                    if (Pdirection <= 1 - P_imortant_direction) {
                        Pdirection += P_imortant_direction;
                    }
                }
                int idx = direction;
                int nidx = Util.rnd(-1, 1);
                if (Util.frnd() >= Pdirection) {
                    idx += nidx;
                }

                if (sumGrow > 0.0f) {
                    gofromres = true;
                }
                locationList(location, id, operation.delete);
                if (deb_log1) {
                    bi.log(this, "" + location
                            + " ИДЁТ ПО НАПРАВЛЕНИЮ " + currentRole + ":[M= " + bodyMass + ",e= " + e + "]");
                }
                // idx is the remembered direction, shifted by the random offset when the draw is
                // at or above Pdirection, then looked up in neighbourByDirection, wrapped
                // when there are fewer than eight neighbours; the table has ten entries, so idx must
                // stay within 0 to 9.
                return new Event(EventKind.ACTION_MOVE_TO, ns.get(neighbourByDirection[idx] % ns.size()).getLocation());
            }
        }

        //если ничего не сработало
        if (deb_log1) {
            bi.log(this, "" + location + "ЕСТ ОТ БЕЗДЕЛЬЯ " + currentRole + ":[M= " + bodyMass + ",e= " + e + "]");
        }
        return new Event(EventKind.ACTION_EAT, bodyMass - e);
    }



    // keeps, per location, the ordered list of being ids; find returns the position of id or -1
    private synchronized int locationList(Location key, Integer id, operation oper) {
        int num = 0;
        ArrayList<Integer> a, list;
        // For a location with no list only insert creates one; delete and find return -1.
        if (!hloc.containsKey(key)) {
            switch (oper) {
                case insert:
                    a = new ArrayList<Integer>();
                    a.add(id);
                    hloc.put(key, a);
                    break;
                case delete:
                    break;
                case find:
                    break;
            }
        } else {

            switch (oper) {
                case insert:
                    hloc.get(key).add(id);
                    break;
                case delete:
                    // id is an Integer, so this calls remove(Object) and drops the entry equal to
                    // id, not the element at that index; an absent id leaves the list unchanged.
                    hloc.get(key).remove(id);
                    break;
                case find:
                    list = hloc.get(key);
                    if (list != null) {
                        if (!list.isEmpty()) {
                            try {
                                for (Integer i : list) {
                                    if (i == id) {
                                        return num;
                                    }
                                    num++;
                                }
                            } catch (Exception e) {
                                // Any exception during the scan reports position 0, which the
                                // caller treats as the first being on the point.
                                return 0;
                            }

                        }
                    }
                    break;

            }
        }
        return -1;
    }
    protected static Integer[] neighbourByDirection = {3, 0, 1, 2, 4, 7, 6, 5, 3, 0};
    static int NUM_GROW;

    private Event maybeBorn(float e) {
        if (e > E_born * bodyMass) {
            // SUME/SUMM is the energy-to-mass ratio summed since the logging being last reset
            // them; a ratio of 0.8 gives a birth chance of 0.45, and a ratio of 0.35 or less gives
            // no positive chance.
            if (Util.frnd() < (SUME / SUMM) - E_eatfull) {
                return new Event(EventKind.ACTION_BORN, getParams());
            }
        }
        return null;
    }

    
    /**
    * The event handler of this being.
    * @param bi the interface to communicate with the environment.
    * @param e the event that this being should process.
    */
    
    @Override
    public synchronized void processEvent(BeingInterface bi, Event e) {
        switch (e.kind()) {
            case BEING_BORN:
                // currentCount feeds the guard quota in makeTurn.
                currentCount++;
                init(bi, bi.getId(this), (BeingParams) e.param());
                break;
            case BEING_DEAD:
                if (id == loggerId) {
                    loggerId = 0;
                }
                currentCount--;
                locationList(location, id, operation.delete);
                if (deb_log2) {
                    bi.log(this, location.toString() + " DEAD ");
                }
                break;
            case BEING_ATTACKED:
                if (deb_log2) {
                    bi.log(this, location.toString() + " attacked by "
                            + e.sender() + " damage: " + e.param());
                }
                break;
            case BEING_ENERGY_GIVEN:

                if (deb_log2) {
                    bi.log(this, location.toString() + " got " + e.param() + " energy from " + e.sender());
                }
                break;
        }
    }

    
   /**
    * Initializes this being according to <code>bp</code>.
    * This method is called from processEvent() when the
    * being is newly born.
    *
    * @param bi the interface to communicate to environment.
    * @param id the ID of this being in the environment.
    * @param bp newborn being's parameters.
    */
    
    private void init(BeingInterface bi, Integer id, BeingParams bp) {
        this.id = id;
        // getParams passes bodyMass to the child, so mass changes each generation: 8 becomes 8.8,
        // 12 becomes 14.4, and 5 becomes 5.00005, creeping up until it passes 5.00015.
        if (bp.M > 5.00015f) {
            bodyMass = bp.M * 2.2f / 2;
            if (bp.M > 10f) {
                bodyMass = bp.M * 1.2f;
            }
        } else {
            bodyMass = bp.M + 0.00005f;
        }
        power = bp.S;
        location = bi.getPointInfo(this).getLocation();
        direction = Util.rnd(8);
        Pdirection = 1;
        // just save owner of this being to check for frienly beings
        if (bossHandle == null) {
            // Set only by the first born being; reinit clears it for a new game.
            bossHandle = bi.getOwner(this, id);
        }
    }

    @Override
    public String getOwnerName() {
        return boss;
    }

    @Override
    public void reinit(UserGameInfo info) {
        // Only the shared static state is reset; per-being fields keep their values.
        currentCount = 0;
        bossHandle = null;
        loggerId = 0;
        turn = 0;
        SUME = 0;
        SUMM = 0;
        lastLocation = null;
        hloc.clear();
    }

    @Override
    public BeingParams getParams() {
        return new BeingParams(bodyMass, power);
    }

 /*************************
       FIELD AREA
     *************************/

    // is id of owner and it is for detect frend/enemy mode of beings!
    protected static Object bossHandle = null;

    // base parametres of being    
    protected static final float M0 = 5.0f;
    protected static final float S0 = 1.0f;

    // name of boss
    protected static String boss = "Xit_" + M0;

    // LIFE CONSTANTS AND BASE STRATEGY
    protected static final float E_eatfull = 0.35f;     // energy/mass ratio below which the being eats
    protected static final float E_born = 0.85f;        // энергии для создания потомка
    protected static float E_agr = 1.2f;            // overbalance to start move offensive fight
    protected static float E_dominir = 0.9f;
    protected static float E_sitdown = 0.07f;           // set part of best guards

    // STRATEGY PARAMETRES
    // behaviour modes of role action    
    public enum role {

        warrior, queen, guard;

        @Override
        public String toString() {
            switch (this) {
                case queen:
                    return "queen ";
                case guard:
                    return "guard ";
                case warrior:
                    return "warrior ";
                default:
                    return "no_role ";
            }
        }
    };

    // energy/mass ratios required for attacks
    protected static float E_guard_attack = 0.4f;
    protected static float E_guard_moveattack = 0.5f;

    protected static float E_war_attack = 0.6f;
    protected static float E_war_moveattack = 0.7f;

    protected static float P_warrior_eat = 0.8f;
    protected static float P_change_direction = 0.02f;         // chance per turn that a warrior picks a new direction
    protected static float P_imortant_direction = 0.3f;

    protected static float boom = 0.05f;
    protected static float maxGrow = 7.5f;

// structures, caches, values ...
    protected static int currentCount = 0; // number of living beings of this team
    protected static HashMap<Location, ArrayList<Integer>> hloc = new HashMap<Location, ArrayList<Integer>>();
    // FOR DEBUG
    private static float SUME = 0, SUMM = 0;
    private static int loggerId = 0, turn = 0;
    boolean deb_log1 = false, deb_log2 = true;

    // dynamic being characteristics
    private Location location;
    private role currentRole = role.warrior;    // Mode of being
    private float bodyMass = M0;              // Personal mass of being
    private float power = S0;
    Location lastLocation;
    private int direction;       //memorise direction for move           
    private float Pdirection;    //priority of direction for move
    boolean gofromres = false;

    public enum operation {

        insert, delete, find
    };

    Integer id;
}
