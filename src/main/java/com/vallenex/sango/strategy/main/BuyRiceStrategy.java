/*
 * Buys grain for the source city with its gold, priced by the city's spy value, all inside
 * canExecute; execute only sets the prompt title.
 */
package com.vallenex.sango.strategy.main;

import com.vallenex.sango.base.strategy.BaseStrategy;
import com.vallenex.sango.entity.City;

public final class BuyRiceStrategy extends BaseStrategy {

	@Override
	public final boolean canExecute() {
		City srcCity = this.context.source;
		int rice = this.context.strength;

		if (srcCity == null) {
			this.finished = false;
			this.hint = "你选择的数据有误，请取消后重新选择！";
		} else {
			if (rice >= 0) {
				// 未设置比率时按50计算
				if (srcCity.spy == 0)
					srcCity.spy = 50;
				// Gold spent is rice*100/spy: 200 rice at spy 50 costs 400. A zero spy is first
				// stored as 50.
				int deleteGold = rice * 100 / srcCity.spy;

				// 花了这么多金钱
				if (srcCity.gold - deleteGold >= 0)
					srcCity.setGold(srcCity.gold - deleteGold);
				else
					srcCity.setGold(0);
				srcCity.setGrain(srcCity.grain + rice);

				this.finished = true;
				this.hint = "花费" + deleteGold + "金，购得" + rice + "担米。";
			} else {
				this.finished = false;
				this.hint = "购买米失败！";
			}
		}

		return true;
	}

	@Override
	public final void execute() {
		if (this.context.source == null) {
			this.title = "你选择的数据有误，请取消后重新选择！";
		} else {
			this.title = "要执行买粮么？";
		}
	}
}
