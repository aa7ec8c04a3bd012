/*
 * Stores the current user's cart lines in the application's LiteOrm database and rebuilds them
 * into per-merchant carts. A line is matched by merchant, commodity, price id and spec id plus the
 * user id from User.get(). getShoppingCar finds an existing line, and updateBuyNumber adds to its
 * count; otherwise callers save a new line. loadShoppingCar groups the lines by merchant and
 * passes the list to its callback synchronously on the calling thread.
 */
package com.norberex.hd.mvp.model

import com.norberex.hd.Application
import com.norberex.hd.bean.CommodityInShoppingCar
import com.norberex.hd.bean.ShoppingCar
import com.norberex.hd.bean.User
import com.litesuits.orm.LiteOrm
import com.litesuits.orm.db.assit.QueryBuilder

import java.util.LinkedList

class ShoppingCarModel {
    private val db: LiteOrm = Application.instance.baseDatabase

    /**
     * 根据商户、商品、价格和规格查询当前用户购物车中的商品
     */
    fun getShoppingCar(mchCode: String, commodityId: String, priceId: String, specId: String): CommodityInShoppingCar? {
        val whereBuilder = QueryBuilder.create(CommodityInShoppingCar::class.java)
                .where("mchCode = ?", mchCode).whereAnd("commodityId = ?", commodityId)
                .whereAnd("userId = ?", User.get().id)
                .whereAnd("priceid = ?", priceId)
                .whereAnd("goodsSpecId = ?", specId)
        val query = db.query(whereBuilder)
        return if (query.isEmpty()) {
            null
        } else query[0]
    }


    fun updateBuyNumber(shoppingCar: CommodityInShoppingCar, buyNumber: Int) {
        // buyNumber is a delta added to the stored count: 2 in the cart plus 3 saves 5, and a
        // negative value lowers the count.
        shoppingCar.setBuyNumber(shoppingCar.getBuyNumber() + buyNumber)
        db.save(shoppingCar)
    }

    fun save(shoppingCar: CommodityInShoppingCar) {
        db.save(shoppingCar)
    }

    fun save(shoppingCar: List<CommodityInShoppingCar>) {
        db.save(shoppingCar)
    }

    fun delete(shoppingCar: List<CommodityInShoppingCar>) {
        shoppingCar.map{ db.delete(it) }
    }

    fun delete(commodity: CommodityInShoppingCar) {
        db.delete(commodity)
    }

    fun loadShoppingCar(onLoad: (List<ShoppingCar>) -> Unit) {
        // groupBy returns one row per mchCode, which is used only for that merchant's code and
        // name.
        val query = db.query(QueryBuilder.create(CommodityInShoppingCar::class.java).where("userId = ?", User.get().id).groupBy("mchCode").orderBy("id desc"))

        val shoppingCars = LinkedList<ShoppingCar>()

        for (result in query) {
            val shoppingCar = ShoppingCar()
            shoppingCar.mchCode = result.mchCode
            shoppingCar.mchName = result.mchName
            // A second query per merchant gathers all of that merchant's lines for this user.
            val results = db.query(QueryBuilder.create(CommodityInShoppingCar::class.java).where("userId = ?", User.get().id).whereAnd("mchCode = ?", result.mchCode))
            for (commodity in results) {
                shoppingCar.addCommodity(commodity)
            }
            // Merchants whose query returned no lines are left out of the result.
            if (shoppingCar.commodities.isNotEmpty()) {
                shoppingCars.add(shoppingCar)
            }
        }
        onLoad(shoppingCars)
    }
}
