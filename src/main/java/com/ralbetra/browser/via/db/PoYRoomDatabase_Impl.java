/*
 * Opens the database that holds browsing records plus shop item and shop journey records, and
 * hands out a single DAO for it. browsingDao() creates that DAO once, using double-checked locking
 * on the volatile field. a(config) wraps an anonymous callback in an f_2. The callback's methods
 * create or drop the tables, run the listeners in g, and check that each live table matches the
 * expected column set. The f_2 and two fields of config go into a builder, and the built structure
 * is passed to the object in config.a.
 */
package com.ralbetra.browser.via.db;

import a.n.e_2;
import a.n.f_2;
import a.n.j.a_2;
import a.o.a.b_2;
import a.o.a.c_2;

import java.util.HashMap;
import java.util.HashSet;

public final class PoYRoomDatabase_Impl extends PoYRoomDatabase {
  /**
   * Volatile pairs with the double check in browsingDao(), so a thread reading outside the lock
   * sees either null or a fully assigned DAO.
   */
  private volatile BrowsingDao dao;

  @Override
  public BrowsingDao browsingDao() {
    // Once the DAO exists, callers return here without taking the lock.
    if (dao != null) {
      return dao;
    } else {
      synchronized (this) {
        // Checks again under the lock because another thread may have set dao between the first
        // check and entering the block; without this second check two PoYDao_Impl instances could
        // be created.
        if (dao == null) {
          dao = new PoYDao_Impl(this);
        }
        return dao;
      }
    }
  }

  @Override
  protected a.n.c_2 c() {
    // Lists exactly the three data tables; a table added to the CREATE statements below must also
    // be added here or it is left out of this object.
    return new a.n.c_2(this, "browsing_data_table","shop_item_table","shop_journey_table");
  }

  @Override
  protected c_2 a(a.n.a_2 config) {
    f_2 openHelper = new f_2(config, new f_2.a_2(3) {
      @Override
      public void a(b_2 db) {
        // Column names, types and NOT NULL flags here must match the maps built in e, since e
        // compares the live table against them; for example url is NOT NULL here and flagged true
        // in browsingColumns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `browsing_data_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `url` TEXT NOT NULL, `title` TEXT NOT NULL, `mobile_type` TEXT NOT NULL, `visit_time` INTEGER NOT NULL, `visit_time_utc` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `linkid` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `shop_item_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `url` TEXT, `regprice` TEXT, `discprice` TEXT, `pagetype` TEXT, `itemname` TEXT, `accountid` TEXT, `quantity` INTEGER NOT NULL, `deviceid` TEXT, `cartid` TEXT, `linkid` TEXT, `category` TEXT, `currency` TEXT, `size` TEXT, `purchasetype` TEXT, `brand` TEXT, `eventtime` TEXT, `eventtimeutc` TEXT, `devicetype` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `shop_journey_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `accountid` TEXT, `deviceid` TEXT, `cartid` TEXT, `linkid` TEXT, `devicetype` TEXT, `url` TEXT, `fullurl` TEXT, `pagetype` TEXT, `pageorder` TEXT, `stage` TEXT, `viewtype` TEXT, `sorttype` TEXT, `eventtime` TEXT, `eventtimeutc` TEXT, `value` TEXT, `currency` TEXT, `tabid` TEXT, `totalcartitems` TEXT, `estimatedvalue` TEXT, `taxes` TEXT, `otherFee` TEXT)");
        // room_master_table holds one row with the fixed id 42; INSERT OR REPLACE keeps it at one
        // row if this runs on an existing file, and the stored hash is the same as the first
        // string passed next to this callback.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"0154606a92ce811f39142588da6d8938\")");
      }

      @Override
      public void b(b_2 db) {
        // Drops only the three data tables; room_master_table and its row stay in place.
        db.execSQL("DROP TABLE IF EXISTS `browsing_data_table`");
        db.execSQL("DROP TABLE IF EXISTS `shop_item_table`");
        db.execSQL("DROP TABLE IF EXISTS `shop_journey_table`");
      }

      @Override
      protected void c(b_2 db) {
        // g may be null, in which case no listener runs; otherwise each element is cast to e_2.b_2
        // and its a() is called in list order.
        if (PoYRoomDatabase_Impl.this.g != null) {
          int size = PoYRoomDatabase_Impl.this.g.size();

          for(int i = 0; i < size; ++i) {
            ((e_2.b_2)PoYRoomDatabase_Impl.this.g.get(i)).a();
          }
        }

      }

      @Override
      public void d(b_2 db) {
        // a_5 is assigned before a(db) and the listener loop, so the field is already set while
        // they run.
        PoYRoomDatabase_Impl.this.a_5 = db;
        PoYRoomDatabase_Impl.this.a(db);
        if (PoYRoomDatabase_Impl.this.g != null) {
          int size = PoYRoomDatabase_Impl.this.g.size();

          for(int i = 0; i < size; ++i) {
            ((e_2.b_2)PoYRoomDatabase_Impl.this.g.get(i)).b();
          }
        }

      }

      @Override
      protected void e(b_2 db) {
        // In each a_3 the third argument is true exactly for the columns declared NOT NULL above,
        // and the fourth is 1 only for id, the primary key.
        HashMap browsingColumns = new HashMap(8);
        browsingColumns.put("id", new a_2.a_3("id", "INTEGER", false, 1));
        browsingColumns.put("url", new a_2.a_3("url", "TEXT", true, 0));
        browsingColumns.put("title", new a_2.a_3("title", "TEXT", true, 0));
        browsingColumns.put("mobile_type", new a_2.a_3("mobile_type", "TEXT", true, 0));
        browsingColumns.put("visit_time", new a_2.a_3("visit_time", "INTEGER", true, 0));
        browsingColumns.put("visit_time_utc", new a_2.a_3("visit_time_utc", "INTEGER", true, 0));
        browsingColumns.put("duration", new a_2.a_3("duration", "INTEGER", true, 0));
        browsingColumns.put("linkid", new a_2.a_3("linkid", "TEXT", true, 0));
        // Empty sets mean no foreign keys or indices are expected; adding an index to the CREATE
        // statement without adding it here would make the check below fail.
        HashSet browsingForeignKeys = new HashSet(0);
        HashSet browsingIndices = new HashSet(0);
        a_2 browsingExpected = new a_2("browsing_data_table", browsingColumns, browsingForeignKeys, browsingIndices);
        a_2 browsingExisting = a_2.a(db, "browsing_data_table");
        // Any difference in a column's name, type, nullability or key position throws, and the
        // message prints both the expected and the found description.
        if (!browsingExpected.equals(browsingExisting)) {
          throw new IllegalStateException("Migration didn't properly handle browsing_data_table(com.ralbetra.browser.via.db.BrowsingDatabaseModel).\n Expected:\n" + browsingExpected + "\n Found:\n" + browsingExisting);
        }

        // 19 entries, one for each column of shop_item_table; the initial capacity matches that
        // count.
        HashMap SImap = new HashMap(19);
        SImap.put("id",          new a_2.a_3("id", "INTEGER", false, 1));
        SImap.put("url",         new a_2.a_3("url", "TEXT", false, 0));
        SImap.put("regprice",    new a_2.a_3("regprice", "TEXT", false, 0));
        SImap.put("discprice",   new a_2.a_3("discprice", "TEXT", false, 0));
        SImap.put("pagetype",    new a_2.a_3("pagetype", "TEXT", false, 0));
        SImap.put("itemname",    new a_2.a_3("itemname", "TEXT", false, 0));
        SImap.put("accountid",   new a_2.a_3("accountid", "TEXT", false, 0));
        // quantity is the only column in this table flagged NOT NULL, matching its INTEGER NOT
        // NULL in the CREATE statement.
        SImap.put("quantity",    new a_2.a_3("quantity", "INTEGER", true, 0));
        SImap.put("deviceid",    new a_2.a_3("deviceid", "TEXT", false, 0));
        SImap.put("cartid",      new a_2.a_3("cartid", "TEXT", false, 0));
        SImap.put("linkid",      new a_2.a_3("linkid", "TEXT", false, 0));
        SImap.put("category",    new a_2.a_3("category", "TEXT", false, 0));
        SImap.put("currency",    new a_2.a_3("currency", "TEXT", false, 0));
        SImap.put("size",        new a_2.a_3("size", "TEXT", false, 0));
        SImap.put("purchasetype",new a_2.a_3("purchasetype", "TEXT", false, 0));
        SImap.put("brand",       new a_2.a_3("brand", "TEXT", false, 0));
        SImap.put("eventtime",   new a_2.a_3("eventtime", "TEXT", false, 0));
        SImap.put("eventtimeutc",new a_2.a_3("eventtimeutc", "TEXT", false, 0));
        SImap.put("devicetype",  new a_2.a_3("devicetype", "TEXT", false, 0));
        HashSet itemForeignKeys = new HashSet(0);
        HashSet itemIndices = new HashSet(0);
        a_2 itemExpected = new a_2("shop_item_table", SImap, itemForeignKeys, itemIndices);
        a_2 itemExisting = a_2.a(db, "shop_item_table");
        if (!itemExpected.equals(itemExisting)) {
          throw new IllegalStateException("Migration didn't properly handle shop_item_table(com.ralbetra.browser.via.models.ShopItem).\n Expected:\n" + itemExpected + "\n Found:\n" + itemExisting);
        }


        // 22 entries, one per column; apart from id every column is TEXT and nullable, so all
        // carry false.
        HashMap SJmap = new HashMap(22);
        SJmap.put("id",            new a_2.a_3("id", "INTEGER", false, 1));
        SJmap.put("accountid",     new a_2.a_3("accountid", "TEXT", false, 0));
        SJmap.put("deviceid",      new a_2.a_3("deviceid", "TEXT", false, 0));
        SJmap.put("cartid",        new a_2.a_3("cartid", "TEXT", false, 0));
        SJmap.put("linkid",        new a_2.a_3("linkid", "TEXT", false, 0));
        SJmap.put("devicetype",    new a_2.a_3("devicetype", "TEXT", false, 0));
        SJmap.put("url",           new a_2.a_3("url", "TEXT", false, 0));
        SJmap.put("fullurl",       new a_2.a_3("fullurl", "TEXT", false, 0));
        SJmap.put("pagetype",      new a_2.a_3("pagetype", "TEXT", false, 0));
        SJmap.put("pageorder",     new a_2.a_3("pageorder", "TEXT", false, 0));
        SJmap.put("stage",         new a_2.a_3("stage", "TEXT", false, 0));
        SJmap.put("viewtype",      new a_2.a_3("viewtype", "TEXT", false, 0));
        SJmap.put("sorttype",      new a_2.a_3("sorttype", "TEXT", false, 0));
        SJmap.put("eventtime",     new a_2.a_3("eventtime", "TEXT", false, 0));
        SJmap.put("eventtimeutc",  new a_2.a_3("eventtimeutc", "TEXT", false, 0));
        SJmap.put("value",         new a_2.a_3("value", "TEXT", false, 0));
        SJmap.put("currency",      new a_2.a_3("currency", "TEXT", false, 0));
        SJmap.put("tabid",         new a_2.a_3("tabid", "TEXT", false, 0));
        SJmap.put("totalcartitems",new a_2.a_3("totalcartitems", "TEXT", false, 0));
        SJmap.put("estimatedvalue",new a_2.a_3("estimatedvalue", "TEXT", false, 0));
        SJmap.put("taxes",         new a_2.a_3("taxes", "TEXT", false, 0));
        // The key and name keep the mixed case otherFee exactly as in the CREATE statement; a
        // differently cased name would not match.
        SJmap.put("otherFee",      new a_2.a_3("otherFee", "TEXT", false, 0));
        HashSet journeyForeignKeys = new HashSet(0);
        HashSet journeyIndices = new HashSet(0);
        a_2 journeyExpected = new a_2("shop_journey_table", SJmap, journeyForeignKeys, journeyIndices);
        a_2 journeyExisting = a_2.a(db, "shop_journey_table");
        if (!journeyExpected.equals(journeyExisting)) {
          throw new IllegalStateException("Migration didn't properly handle shop_journey_table(com.ralbetra.browser.via.models.ShopJourney).\n Expected:\n" + journeyExpected + "\n Found:\n" + journeyExisting);
        }
      }
    }, "0154606a92ce811f39142588da6d8938", "ef2bb0b7c99974dc1aad52bd6ba03b10");

    // The builder takes config.b, then config.c, then the open helper, and the built structure
    // goes to config.a. That cast throws ClassCastException if config.a is not an a.o.a.g.c_2.
    c_2.b_2.a_2 configBuilder = c_2.b_2.a(config.b);
    configBuilder.a(config.c);
    configBuilder.a(openHelper);
    c_2.b_2 configStruct = configBuilder.a();

    return ((a.o.a.g.c_2)config.a).a(configStruct);
  }
}
