package quametix.beings;

import quametix.bi.Being;
import quametix.bi.BeingInterface;
import quametix.bi.BeingParams;
import quametix.bi.Event;
import quametix.bi.UserGameInfo;

public class BeingTemplate implements Being {
	// здесь должны быть переменные для сохранения состояния,
	// общего для всех созданий

	// здесь не должно быть переменных, отдельных для каждого существа

	// этот метод вызывается, когда создание должно сделать очередной ход.
	// возвращаемое значение -- событие.
	// см. также документацию на интерфейс Event.
	// изначально null
	public synchronized Event makeTurn(BeingInterface bi) {
		return null;
	}
	// этот метод вызывается, когда с созданием происходит какое-либо событие.
	// см. также документацию на интерфейс Event.
	public synchronized void processEvent(BeingInterface bi, Event e) {
	}

	// возвращаем название существа; желательно, чтобы оно было уникально
	public String getName() {
		return "name of the creature";
	}
	// возвращаем параметры создаваемого существа.
	// см. также документацию на класс BeingParams.
	public BeingParams getParams() {
		// Mass and speed are both zero here; a real creature passes its own starting values, as
		// Inet does with 10 and 3.
		return new BeingParams(0.0F, 0.0F);
	}
	public String getOwnerName() {
		return "your name";
	}
	/**
	 * Nothing shared across creatures is kept here, so there is no state to reset between games.
	 */
	public void reinit(UserGameInfo info) {
	}
}
