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

public class Roleantioptimize implements Being {
	/**
	 * Имя владельца и хендл (bossHandle) для опознания своих юнитов. Хендл запоминается при первом рождении.
	 */
	final static String boss = "Demo Owner \u21161";
	/**
	 * Shared by all instances; set by the first birth, cleared in reinit, and compared by
	 * reference.
	 */
	static Object bossHandle = null;
	/**
	 * это параметры, с которыми рождается животное.
	 */
	final static float INITIAL_MASS = 5;
	final static float INITIAL_SIZE = 1;
	private Single.role role; 
	final static float E_eatfull  = 0.4f;// сытость, ниже которой все спешат поесть
	final static float E_eat      = 0.1f;
	final static float E_born     = 0.8f;// достаточная сытость для половой активности самки
	private float P_warrior_eat = 0.8f;//вероятность с которой зверь пытается поесть если в точке есть еда (вместо того чтобы уйти куда)
	private float P_warrion_away = 0.7f;//вероятность с которой воин уходит, если своим не хватает еды в точке
	final static float E_attack   = 0.5f;// порог сытости, после которого начинается агрессия воина к чужому
	final static float E_moveattack  = 0.7f;//порог сытости, после которого воин бежит атаковать чужого на соседней клетке
	static float P_change_direction = 0.01f;
	private float mass;
	private float size;
	private int   direction;// направление от Neighbours
	private float Pdirection;// вероятность, с которой продолжает идти в том же направлении
	private float SumM;//сумма масс своих нонимендов
	private float SumEnemyM;//сумма масс чужих нонимендов
	private float SumGrow;
	// в этом массиве функция .getEntities() возвращает сущности, находящиеся в клетке.
	Integer[]         others;
	// идентификатор существа
	Integer id;
	static int maxCount = 20000;// лимит числа своих существ
	static int currentCount = 0;// количество живых своих существ
	/**
	 * Функция вызывается каждый ход.
	 * @param bi объект, через который можно получить информацию о мире и нонимендах.
	 * @return событие, реализующее действие нонимеда (передвижение, запрос на рождение, etc.). 
	 */
	@Override public synchronized Event makeTurn(BeingInterface bi) {
		Event ev = null;
		PointInfo pi = bi.getPointInfo(this);//получаю информацию об интересующей меня клетке
		float avail = pi.getCount(this);// количество доступной еды
		float energy = bi.getEnergy(this);// текущая энергия
		others = pi.getEntities(this, others);// узнаём всех, расположенных в клетке, объектов (их идентификаторы)
		SumEnemyM=0;//переинициализация за ход
		SumM=0;		
		SumGrow=pi.getGrowthRate(this);//считаю коэфициент прибавки еды
		for(Integer other : others){//анализ всех в данной клетке
			// A null entry marks the end of the filled part of the array.
			if(other==null)break;//если нет то выхожу из цикла

			// Before BEING_BORN, id is null and both mass sums stay zero.
			if(id!=null){//формирование суммы своих масс и чужих масс
				if(bossHandle==bi.getOwner(this,other))
				{	
					SumM += bi.getMass(this, other);
				}
				else
				{
					SumEnemyM += bi.getMass(this, other);
				}
			}
		}
//========================================================================================
// определение роли
//========================================================================================
		if (avail < 0.1*mass&&role==Single.role.queen) {
			//если еды в клетке мало, а роль - королева, то нужно сменить роль
			role = Single.role.warrior;
		}		
		if (avail >= mass&&role==Single.role.warrior&&SumEnemyM==0) {
			//если наоборот еды много и чужих нет, то можно вернуться в состояние рождаемости			
			role = Single.role.queen;
		}
//========================================================================================
// определение будующей роли
//========================================================================================	    
	    Single.role nowbornrole;
	    // Example: with an own mass sum of 20, growth above 2 makes the next role queen.
	    if(SumGrow>SumM*0.1&&SumEnemyM==0)nowbornrole=Single.role.queen;//если еды прибывает достаточно и чужих нет, то рождается самка
	    else nowbornrole=Single.role.warrior;//иначе рождается воин
//========================================================================================
// включение обжирательного режима  
//========================================================================================	    
	    if(energy<E_eatfull*mass&&avail>0)return new Event(EventKind.ACTION_EAT,mass);
	    //если воин не сыт и в клетке есть еда, то с некоторой вероятностью поем
		if(energy<=0.9*mass&&avail>=0.1*mass&&role==Single.role.warrior&&Util.frnd()<P_warrior_eat)return new Event(EventKind.ACTION_EAT,mass);
		
//========================================================================================
// поведение самок  
//========================================================================================	    
		if(role==Single.role.queen){//если я самка!!!!!!!!!! 
			if((ev=maybeBorn(energy,nowbornrole))==null) {//если родить нельзя, то поесть
				return new Event(EventKind.ACTION_EAT, mass);
			}
			return ev;
		}
//========================================================================================
// поведение воинов  
//========================================================================================		
		if(role==Single.role.warrior){//если воин	
			// Example: an own mass sum of 30 leaves when 3 or less food is available.
			if(SumM*0.1f>=avail&&Util.frnd()<P_warrion_away){//если своим еды здесь не хватает, то с некоторой вероятностью ухожу
			//Дальше метод идти куда еды больше
			List<PointInfo> ns = bi.getNeighbourInfo(this);
			float max =0;
			Location mloc = null;
			for (PointInfo n : ns) {
				// A richer neighbour is skipped 10% of the time, so beings on the same cell do not
				// all pick the same target.
				if (n.getCount(this) > max&&Util.frnd()<0.9f) {
					max = n.getCount(this);
					mloc = n.getLocation();}
				// Max becomes positive only after mloc is assigned, so the move target is never
				// null.
				if(max>0)
					ev = new Event(EventKind.ACTION_MOVE_TO, mloc);}
			if(ev==null){//если нет соседних точек с едой
				if(Util.frnd()<P_change_direction){// случайное определение будет ли воин двигаться ещё в том же направлении
					direction=Util.rnd(ns.size()) ;
					// Raised only while at or below 0.7, so it tops out at 1.0.
					if(Pdirection <= 0.7f) Pdirection+=0.3f;//и если вер-направление маленькое то увеличить её.
				}
				int idx = direction;//возможное направление
				int nidx = Util.rnd(ns.size());
				// A direction outside the current neighbour list is always replaced by a random
				// index.
				if(!(Util.frnd()<Pdirection)||direction>ns.size()-1) 
				{	
					if(nidx+idx!=9||idx>ns.size()-1)idx = nidx;//иначе случайное направление для хода
				}
				ev = new Event(EventKind.ACTION_MOVE_TO, ns.get(idx).getLocation());//куда воин пойдёт
				}
			}
			// могу кого замочить? ===========================================================
			for (int i = 0; i < others.length&&others[i]!=null; i++) {// не пустой обьект и не свой.
				// Attacks only while ev is still null, so a warrior that already chose a move this
				// turn does not attack here.
				if(id!=null)if(others[i].intValue() != id.intValue()&&ev==null)if(bossHandle!=bi.getOwner(this, others[i]))if(energy>mass*E_attack){
					ev = new Event(EventKind.ACTION_ATTACK, others[i]);//атакую на месте
				}
				// Each scanned slot is cleared so entries from this cell do not linger when the
				// array is refilled for neighbours.
				others[i] = null;//чистка массива
			}

			// могу кого замочить? (на соседней)================================================
			
			if(ev==null){
			List<PointInfo> nsat = bi.getNeighbourInfo(this);
			for (PointInfo n : nsat) {
				others = n.getEntities(this, others);
				for (int j = 0; j < others.length && others[j]!=null; j++) {// не пустой обьект и не свой.
					if(id!=null)if(others[j]!= id.intValue())if(bossHandle!=bi.getOwner(this, others[j]))if(energy>mass*E_moveattack){
						ev = new Event(EventKind.ACTION_MOVE_ATTACK, n.getLocation());//атакую на соседней клетке
						direction=nsat.indexOf(n);
						Pdirection=1;
						// Break leaves only the entity loop; a later neighbour holding a foreign
						// being replaces ev, so the last such neighbour wins.
						break;
					}
			    }}				
			}//атака на соседней клетке	

		}//поведение воина
		return ev;
	}
	/**
	 * Рождение возможно, если лимит числа существ не достигнут и энергии больше порога, пропорционального массе.
	 * Иначе возвращает null.
	 * @return событие рождения или null
	 */
	private Event maybeBorn(float energy,  Single.role newRole)
	{
		// The limit counts all own beings, since currentCount is shared by every instance.
		if (currentCount < maxCount && 
		energy>E_born*mass)
		{
			BeingParams bp = getParams();
			bp.parameter=newRole;//параметрами сообщаю роль новорождённого
			return new Event(EventKind.ACTION_BORN, bp);
		}else{
			return null;
		}
	}
	/**
	 * Обработка событий, приходящих существу.
	 * @param bi
	 * @param event
	 */
	@Override public synchronized void processEvent(BeingInterface bi, Event event){
		switch(event.kind())//тип события;
		{
		case BEING_BORN:{
			//в случае сигнализации о рождении
			currentCount++;//счётчик живых
			init(bi, bi.getId(this), (BeingParams)event.param());
			// процедура создания зверя
		}break;
		
		case BEING_DEAD:{
			// Return has the same effect as break here.
			currentCount--;//существо погибло
			return;
		}
		
		case BEING_ATTACKED:{
			// записываю в лог, кто атаковал
			bi.log(this, "attacked by " +
					event.sender() + " of " + bi.getOwner(this, event.sender()) + " damage: " + event.param());
		}break;
		
		case BEING_ENERGY_GIVEN:{
			bi.log(this, "got " + event.param() + " energy from " + event.sender());
		}break;
		}
	}
	@Override public String getName() {
		return "Simple";
	}
	@Override public void reinit(UserGameInfo info) {
		// Static counters and the owner handle outlive a game and must be reset before the next
		// one.
		currentCount = 0;
		bossHandle = null;
		Util.log("game " + info.kind + " maxTurns=" + info.maxTurns);
	}
	@Override public BeingParams getParams() {
		return new BeingParams(INITIAL_MASS, INITIAL_SIZE, Single.role.queen);
	}
	@Override public String getOwnerName() {
		return boss;
	}
	private void init(BeingInterface bi, Integer id, BeingParams bp)
	{
		this.id = id;
		// Example: INITIAL_MASS 5 gives a mass of 5.5.
		this.mass = bp.M * 1.1f;	// масса с запасом в 10%
		this.size = bp.S;
		direction = Util.rnd(8);
		// A one-slot start; the result of getEntities is always stored back into others.
		others = new Integer[1];
		if (bossHandle == null) bossHandle = bi.getOwner(this, id);// запоминаю хозяина по первому родившемуся
		this.role=(Single.role)bp.parameter;
		this.SumM=0;
		this.Pdirection=1;
	}
}
