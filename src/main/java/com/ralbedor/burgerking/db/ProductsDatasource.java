/*
 * Reads and writes rows of the SQLite "products" table and converts them to and from ProductsModel
 * objects. The constructor opens a writable database through the open helper and keeps it until
 * close() nulls it, so every other method must be called before close(). Writes are single
 * inserts, a batched insert-or-update inside one transaction, column updates keyed by id and
 * category or by image name, and deletes by id, category, country or all. Most reads map every
 * column back into models. The image sync reads return only image names in a map. Three methods
 * are synchronized on the instance.
 */
package com.ralbedor.burgerking.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralbedor.burgerking.model.ProductsModel;
import com.ralbedor.burgerking.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductsDatasource {
    private static final String TAG = ProductsDatasource.class.getCanonicalName();
    Context context;
    SQLiteDatabase database;
    SQLiteOpenHelper helper;
    /**
     * Projection passed to every database.query call here. Columns are later found by name with
     * getColumnIndex, so the order of this list does not matter. A column left out of it cannot be
     * read from those cursors.
     */
    private static final String[] allColumns = new String[]{
            "product_id",
            "product_category_id",
            "product_name",
            "product_image",
            "product_desc",
            "product_allergens",
            "product_nutritions",
            "timestamp",
            "product_status",
            "product_is_deleted",
            "product_is_hd",
            "product_is_downloaded",
            "product_order",
            "product_country_id",
    };

    public ProductsDatasource(Context context) {
        // BurgerKingDBOpenHelper.getInstance supplies the helper. getWritableDatabase opens the
        // database file, letting the helper create or upgrade the schema on first use, and throws
        // if the file cannot be opened for writing.
        helper = BurgerKingDBOpenHelper.getInstance(context);
        this.context = context;
        this.database = helper.getWritableDatabase();
    }

    public void close() {
        // Closing the helper closes the database it handed out. Nulling the field means any later
        // call on this instance fails with a NullPointerException instead of using a closed
        // handle.
        helper.close();
        database = null;
        Log.d(TAG, "Database close...!");
    }

    public ProductsModel add(ProductsModel productsModel) {
        // product_id is put like any other column, so the row's key always comes from the caller's
        // model and is never generated by the database.
        ContentValues values = new ContentValues();
        values.put("product_id", productsModel.getId());
        values.put("product_category_id", productsModel.getCategoryId());
        values.put("product_name", productsModel.getName());
        values.put("product_image", productsModel.getImage());
        values.put("product_desc", productsModel.getDescription());
        values.put("product_allergens", productsModel.getAllergens());
        values.put("product_nutritions", productsModel.getNutrition());
        values.put("timestamp", productsModel.getDatetimeUpdated());
        values.put("product_status", productsModel.getStatus());
        values.put("product_is_deleted", productsModel.getIsDeleted());
        values.put("product_is_hd", productsModel.getIsHd());
        values.put("product_is_downloaded", productsModel.getIsDownloaded());
        values.put("product_country_id", productsModel.getCountryId());
        values.put("product_order", productsModel.getOrder());

        try {
            // insertOrThrow raises SQLException on a constraint failure such as a duplicate key.
            // The catch reports it through ExceptionHelper and the same model is returned either
            // way, so the return value does not show whether a row was written.
            database.insertOrThrow("products",
                    null, values);
        } catch (SQLException e) {
            ExceptionHelper.sendException(this, e);
        }
        return productsModel;
    }

    public void insertAll(ArrayList<ProductsModel> productsModels) {
        // The whole batch runs in one transaction. If any insert or update throws,
        // setTransactionSuccessful is never reached and endTransaction rolls back every row of the
        // batch, not just the failing one.
        database.beginTransaction();
        try {
            // One ContentValues is reused for every product. This works because each pass puts the
            // same fourteen keys, overwriting every value left from the previous product.
            ContentValues values = new ContentValues();

            for (ProductsModel productsModel : productsModels) {

                values.put("product_id", productsModel.getId());
                values.put("product_category_id", productsModel.getCategoryId());
                values.put("product_name", productsModel.getName());
                values.put("product_image", productsModel.getImage());
                values.put("product_desc", productsModel.getDescription());
                values.put("product_allergens", productsModel.getAllergens());
                values.put("product_nutritions", productsModel.getNutrition());
                values.put("timestamp", productsModel.getDatetimeUpdated());
                values.put("product_status", productsModel.getStatus());
                values.put("product_is_deleted", productsModel.getIsDeleted());
                values.put("product_is_hd", productsModel.getIsHd());
                values.put("product_is_downloaded", productsModel.getIsDownloaded());
                values.put("product_country_id", productsModel.getCountryId());
                values.put("product_order", productsModel.getOrder());

                // If product already exists, then update its record against new values
                long id = database.insertWithOnConflict("products",
                        null, values, SQLiteDatabase.CONFLICT_IGNORE);
                // insertWithOnConflict returns -1 when CONFLICT_IGNORE skipped the row. The
                // fallback update matches on product_id alone, unlike update(), which also matches
                // the category. So for a model with id "7", every row whose product_id is 7 gets
                // all fourteen new values.
                if (id == -1) {
                    database.update("products", values,
                            "product_id" + "=?",
                            new String[]{productsModel.getId()});
                }
            }
            database.setTransactionSuccessful();
        } finally {
            // Placed in finally so the transaction is always ended, with a commit only when it was
            // marked successful and a rollback otherwise.
            database.endTransaction();
        }
    }

    /**
     * Returns every product of every country in the order the plain query yields them, since no
     * ORDER BY is given. An empty table gives an empty list, never null.
     */
    public List<ProductsModel> findAll() {
        List<ProductsModel> productsModelList = new ArrayList<>();
        Cursor cursor = database.query("products",
                allColumns, null, null, null, null, null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ProductsModel productsModel = new ProductsModel();
                // product_id is read as an int and turned into its decimal string, so a stored 42
                // comes back as "42". The other columns are read as strings whatever type they
                // hold.
                productsModel.setId(cursor.getInt(cursor.getColumnIndex("product_id")) + "");
                productsModel.setCategoryId(cursor.getString(cursor.getColumnIndex("product_category_id")));
                productsModel.setName(cursor.getString(cursor.getColumnIndex("product_name")));
                productsModel.setImage(cursor.getString(cursor.getColumnIndex("product_image")));
                productsModel.setDescription(cursor.getString(cursor.getColumnIndex("product_desc")));
                productsModel.setAllergens(cursor.getString(cursor.getColumnIndex("product_allergens")));
                productsModel.setNutrition(cursor.getString(cursor.getColumnIndex("product_nutritions")));
                productsModel.setDatetimeUpdated(cursor.getString(cursor.getColumnIndex("timestamp")));
                productsModel.setIsDeleted(cursor.getString(cursor.getColumnIndex("product_is_deleted")));
                productsModel.setIsHd(cursor.getString(cursor.getColumnIndex("product_is_hd")));
                productsModel.setIsDownloaded(cursor.getString(cursor.getColumnIndex("product_is_downloaded")));
                productsModel.setStatus(cursor.getString(cursor.getColumnIndex("product_status")));
                productsModel.setCountryId(cursor.getString(cursor.getColumnIndex("product_country_id")));
                productsModel.setOrder(cursor.getString(cursor.getColumnIndex("product_order")));
                productsModelList.add(productsModel);
            }
        }
        cursor.close();
        return productsModelList;
    }

    /**
     * Looks up one product by its id and category pair and returns null when nothing matches.
     * String.valueOf turns a null argument into the text "null", which is then bound as an
     * ordinary value.
     */
    public ProductsModel findProductsById(String productId, String categoryId) {
        Cursor cursor = null;
        ProductsModel productsModel = null;
        try {
            String where = "product_id=? AND product_category_id=?";
            cursor = database.query("products",
                    allColumns, where, new String[]{String.valueOf(productId), String.valueOf(categoryId)}, null, null, null);
            if (cursor.getCount() > 0) {
                productsModel = new ProductsModel();
                // All matching rows are written into the same model object, so when more than one
                // row matches, the returned fields are those of the last row read.
                while (cursor.moveToNext()) {
                    productsModel.setId(cursor.getInt(cursor.getColumnIndex("product_id")) + "");
                    productsModel.setCategoryId(cursor.getString(cursor.getColumnIndex("product_category_id")));
                    productsModel.setName(cursor.getString(cursor.getColumnIndex("product_name")));
                    productsModel.setImage(cursor.getString(cursor.getColumnIndex("product_image")));
                    productsModel.setDescription(cursor.getString(cursor.getColumnIndex("product_desc")));
                    productsModel.setAllergens(cursor.getString(cursor.getColumnIndex("product_allergens")));
                    productsModel.setNutrition(cursor.getString(cursor.getColumnIndex("product_nutritions")));
                    productsModel.setDatetimeUpdated(cursor.getString(cursor.getColumnIndex("timestamp")));
                    productsModel.setIsDeleted(cursor.getString(cursor.getColumnIndex("product_is_deleted")));
                    productsModel.setIsHd(cursor.getString(cursor.getColumnIndex("product_is_hd")));
                    productsModel.setIsDownloaded(cursor.getString(cursor.getColumnIndex("product_is_downloaded")));
                    productsModel.setStatus(cursor.getString(cursor.getColumnIndex("product_status")));
                    productsModel.setCountryId(cursor.getString(cursor.getColumnIndex("product_country_id")));
                    productsModel.setOrder(cursor.getString(cursor.getColumnIndex("product_order")));
                }
            }
        } finally {
            // The finally block closes the cursor even when a column lookup or conversion throws
            // partway through the loop.
            if (cursor != null) {
                cursor.close();
            }
        }

        return productsModel;
    }

    /**
     * Works like findProductsById but selects on the image name only. When several products share
     * one image, the returned model holds the last matching row read, and null means no row uses
     * that image.
     */
    public ProductsModel findProductsByImageName(String image) {
        Cursor cursor = null;
        ProductsModel productsModel = null;
        try {
            String where = "product_image=?";
            cursor = database.query("products",
                    allColumns, where, new String[]{String.valueOf(image)}, null, null, null);
            if (cursor.getCount() > 0) {
                productsModel = new ProductsModel();
                while (cursor.moveToNext()) {
                    productsModel.setId(cursor.getInt(cursor.getColumnIndex("product_id")) + "");
                    productsModel.setCategoryId(cursor.getString(cursor.getColumnIndex("product_category_id")));
                    productsModel.setName(cursor.getString(cursor.getColumnIndex("product_name")));
                    productsModel.setImage(cursor.getString(cursor.getColumnIndex("product_image")));
                    productsModel.setDescription(cursor.getString(cursor.getColumnIndex("product_desc")));
                    productsModel.setAllergens(cursor.getString(cursor.getColumnIndex("product_allergens")));
                    productsModel.setNutrition(cursor.getString(cursor.getColumnIndex("product_nutritions")));
                    productsModel.setDatetimeUpdated(cursor.getString(cursor.getColumnIndex("timestamp")));
                    productsModel.setIsDeleted(cursor.getString(cursor.getColumnIndex("product_is_deleted")));
                    productsModel.setIsHd(cursor.getString(cursor.getColumnIndex("product_is_hd")));
                    productsModel.setIsDownloaded(cursor.getString(cursor.getColumnIndex("product_is_downloaded")));
                    productsModel.setStatus(cursor.getString(cursor.getColumnIndex("product_status")));
                    productsModel.setCountryId(cursor.getString(cursor.getColumnIndex("product_country_id")));
                    productsModel.setOrder(cursor.getString(cursor.getColumnIndex("product_order")));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return productsModel;
    }

    public List<ProductsModel> findProductsByCategoryId(String categoryId) {
        // The join goes from categories through the products_categories link table to products, so
        // membership follows the link table, not the product's own product_category_id column.
        // Grouping by product_id folds a product linked several times into one row. The rows then
        // come back in ascending product_order.
        String selectStatment = "select `products`.* from `categories` inner join products_categories on (products_categories.`category_id`=categories.`category_id`) inner join products on (products.`product_id`=products_categories.`product_id`) "
                + "where categories.`category_id`= ? group by (products.`product_id`) order by (products.`product_order`) ASC";
        Log.i("select statment", selectStatment);
        List<ProductsModel> list = new ArrayList<>();
        Cursor cursor = database.rawQuery(selectStatment, new String[]{String.valueOf(categoryId)});
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ProductsModel productsModel = new ProductsModel();
                productsModel.setId(cursor.getInt(cursor.getColumnIndex("product_id")) + "");
                // Read from the products row itself, so this can differ from the categoryId
                // argument when the product belongs to that category only through the link table.
                productsModel.setCategoryId(cursor.getString(cursor.getColumnIndex("product_category_id")));
                productsModel.setName(cursor.getString(cursor.getColumnIndex("product_name")));
                productsModel.setImage(cursor.getString(cursor.getColumnIndex("product_image")));
                productsModel.setDescription(cursor.getString(cursor.getColumnIndex("product_desc")));
                productsModel.setAllergens(cursor.getString(cursor.getColumnIndex("product_allergens")));
                productsModel.setNutrition(cursor.getString(cursor.getColumnIndex("product_nutritions")));
                productsModel.setDatetimeUpdated(cursor.getString(cursor.getColumnIndex("timestamp")));
                productsModel.setIsDeleted(cursor.getString(cursor.getColumnIndex("product_is_deleted")));
                productsModel.setIsHd(cursor.getString(cursor.getColumnIndex("product_is_hd")));
                productsModel.setIsDownloaded(cursor.getString(cursor.getColumnIndex("product_is_downloaded")));
                productsModel.setStatus(cursor.getString(cursor.getColumnIndex("product_status")));
                productsModel.setCountryId(cursor.getString(cursor.getColumnIndex("product_country_id")));
                productsModel.setOrder(cursor.getString(cursor.getColumnIndex("product_order")));
                list.add(productsModel);
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Unlike findProductsByCategoryId, this filters the products table directly on its own
     * product_category_id, with no link table involved. The same grouping and ascending
     * product_order are applied.
     */
    public List<ProductsModel> findFirstLaunchProductsByCategoryId(String categoryId) {
        String selectStatment = "select * from `products` " + "where products.`product_category_id`= ? group by (products.`product_id`) order by (products.`product_order`) ASC";
        Log.i("select statment", selectStatment);
        List<ProductsModel> list = new ArrayList<>();
        Cursor cursor = database.rawQuery(selectStatment, new String[]{String.valueOf(categoryId)});
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ProductsModel productsModel = new ProductsModel();
                productsModel.setId(cursor.getInt(cursor.getColumnIndex("product_id")) + "");
                productsModel.setCategoryId(cursor.getString(cursor.getColumnIndex("product_category_id")));
                productsModel.setName(cursor.getString(cursor.getColumnIndex("product_name")));
                productsModel.setImage(cursor.getString(cursor.getColumnIndex("product_image")));
                productsModel.setDescription(cursor.getString(cursor.getColumnIndex("product_desc")));
                productsModel.setAllergens(cursor.getString(cursor.getColumnIndex("product_allergens")));
                productsModel.setNutrition(cursor.getString(cursor.getColumnIndex("product_nutritions")));
                productsModel.setDatetimeUpdated(cursor.getString(cursor.getColumnIndex("timestamp")));
                productsModel.setIsDeleted(cursor.getString(cursor.getColumnIndex("product_is_deleted")));
                productsModel.setIsHd(cursor.getString(cursor.getColumnIndex("product_is_hd")));
                productsModel.setIsDownloaded(cursor.getString(cursor.getColumnIndex("product_is_downloaded")));
                productsModel.setStatus(cursor.getString(cursor.getColumnIndex("product_status")));
                productsModel.setCountryId(cursor.getString(cursor.getColumnIndex("product_country_id")));
                productsModel.setOrder(cursor.getString(cursor.getColumnIndex("product_order")));
                list.add(productsModel);
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Collects the image names of the country's products whose product_is_hd is exactly 'no'. A
     * null column or any other text is not selected. When nothing matches it returns null rather
     * than an empty map, so callers must check for null. The lock is this instance's monitor,
     * which orders the call only against the other synchronized methods here.
     */
    public synchronized HashMap<String, String> findAllLowResProducts(String countryId) {
        HashMap<String, String> map = null;

        // Searching for low resolution products
        String where = "product_country_id=? AND product_is_hd='no'";
        Cursor cursor = database.query("products",
                allColumns, where, new String[]{String.valueOf(countryId)}, null, null, null);

        if (cursor.getCount() > 0) {
            // There are images to get high res, so create map object
            map = new HashMap<>();
            while (cursor.moveToNext()) {
                // The model only carries the image name to the map. Each key is an image name, and
                // each value is always the text "products". Products that share an image collapse
                // into one entry.
                ProductsModel productsModel = new ProductsModel();
                productsModel.setId(cursor.getInt(cursor.getColumnIndex("product_id")) + "");
                productsModel.setImage(cursor.getString(cursor.getColumnIndex("product_image")));
                map.put(productsModel.getImage(), "products");
            }
        }
        cursor.close();
        return map;
    }

    // Finds those images which are not downloaded yet
    public synchronized HashMap<String, String> findAllUnDownloadedProducts(String countryId) {
        HashMap<String, String> map = null;
        String where = "product_country_id=? AND product_is_downloaded='no'";
        Cursor cursor = database.query("products",
                allColumns, where, new String[]{String.valueOf(countryId)}, null, null, null);

        if (cursor.getCount() > 0) {
            // There are images to download, so create map object
            map = new HashMap<>();
            while (cursor.moveToNext()) {
                ProductsModel productsModel = new ProductsModel();
                productsModel.setId(cursor.getInt(cursor.getColumnIndex("product_id")) + "");
                productsModel.setImage(cursor.getString(cursor.getColumnIndex("product_image")));
                map.put(productsModel.getImage(), "products");
            }
        }

        cursor.close();
        return map;
    }

    public boolean remove(ProductsModel productsModel) {
        String where = "product_id=? AND product_category_id=?";
        // True only when exactly one row with that id and category was deleted. No match, or more
        // than one, gives false.
        return database.delete("products", where, new String[]{String.valueOf(productsModel.getId()), String.valueOf(productsModel.getCategoryId())}) == 1;
    }

    public boolean removeByCategoryId(String categoryId) {
        String where = "product_category_id=?";
        // Deletes every row of the category. The boolean is true only when the delete count is
        // exactly 1, so removing three rows returns false even though all three are gone.
        return database.delete("products", where, new String[]{String.valueOf(categoryId)}) == 1;
    }

    public boolean removeByCountryId(String countryId) {
        String where = "product_country_id=?";
        // Same counting rule as removeByCategoryId: every row of the country is deleted, but true
        // comes back only for a count of exactly 1.
        return database.delete("products", where, new String[]{String.valueOf(countryId)}) == 1;
    }

    /**
     * Returns the row or rows whose timestamp equals the maximum of the given country. When
     * several rows match, the last one read is returned. Returns null when no row qualifies.
     */
    public ProductsModel findMaxTimestamp(String countryId) {
        ProductsModel productsModel = null;

        // The subquery takes MAX over the country's products. Its result is then compared to
        // each row's timestamp of that country.
        String where = "timestamp" + "=" +
                "(SELECT MAX(" + "timestamp" + ")" +
                "from " + "products" + " WHERE product_country_id=?) AND " +
                "product_country_id" + "=?";
        // The country id is bound twice: the first ? belongs to the subquery and the second
        // filters the outer rows, so the maximum is both taken and matched within one country.
        // Example: timestamps 100, 250 and 250 give MAX 250. Two rows match, and the model ends
        // with whichever is read last. For a country with no rows, MAX is NULL and "timestamp =
        // NULL" is never true, so no row matches.
        Cursor cursor = database.query("products",
                allColumns, where, new String[]{String.valueOf(countryId), String.valueOf(countryId)}, null, null, null);
        if (cursor.getCount() > 0) {
            productsModel = new ProductsModel();
            while (cursor.moveToNext()) {
                productsModel.setId(cursor.getInt(cursor.getColumnIndex("product_id")) + "");
                productsModel.setCategoryId(cursor.getString(cursor.getColumnIndex("product_category_id")));
                productsModel.setName(cursor.getString(cursor.getColumnIndex("product_name")));
                productsModel.setImage(cursor.getString(cursor.getColumnIndex("product_image")));
                productsModel.setDescription(cursor.getString(cursor.getColumnIndex("product_desc")));
                productsModel.setAllergens(cursor.getString(cursor.getColumnIndex("product_allergens")));
                productsModel.setNutrition(cursor.getString(cursor.getColumnIndex("product_nutritions")));
                productsModel.setDatetimeUpdated(cursor.getString(cursor.getColumnIndex("timestamp")));
                productsModel.setIsDeleted(cursor.getString(cursor.getColumnIndex("product_is_deleted")));
                productsModel.setIsHd(cursor.getString(cursor.getColumnIndex("product_is_hd")));
                productsModel.setIsDownloaded(cursor.getString(cursor.getColumnIndex("product_is_downloaded")));
                productsModel.setStatus(cursor.getString(cursor.getColumnIndex("product_status")));
                productsModel.setCountryId(cursor.getString(cursor.getColumnIndex("product_country_id")));
                productsModel.setOrder(cursor.getString(cursor.getColumnIndex("product_order")));
            }
        }
        cursor.close();
        return productsModel;
    }

    /**
     * Writes every column except product_id. The WHERE clause binds the category id taken from the
     * model, the same value being written. So a row is matched only if its stored category already
     * equals it, and true means exactly one row matched.
     */
    public boolean update(ProductsModel productsModel) {
        ContentValues values = new ContentValues();
        values.put("product_category_id", productsModel.getCategoryId());
        values.put("product_name", productsModel.getName());
        values.put("product_image", productsModel.getImage());
        values.put("product_desc", productsModel.getDescription());
        values.put("product_allergens", productsModel.getAllergens());
        values.put("product_nutritions", productsModel.getNutrition());
        values.put("timestamp", productsModel.getDatetimeUpdated());
        values.put("product_status", productsModel.getStatus());
        values.put("product_is_deleted", productsModel.getIsDeleted());
        values.put("product_is_hd", productsModel.getIsHd());
        values.put("product_is_downloaded", productsModel.getIsDownloaded());
        values.put("product_country_id", productsModel.getCountryId());
        values.put("product_order", productsModel.getOrder());

        String where = "product_id=? AND product_category_id=?";
        return database.update("products",
                values, where, new String[]{String.valueOf(productsModel.getId()), String.valueOf(productsModel.getCategoryId())}) == 1;
    }

    // Updates is_hd column to 'yes'
    public boolean updateHighResStatus(String image) {
        // Matches on the image name, not the id. If two products share an image, both are set to
        // 'yes' but the count is 2, so false is returned.
        ContentValues values = new ContentValues();
        values.put("product_is_hd", "yes");
        String where = "product_image=?";
        return database.update("products",
                values, where, new String[]{String.valueOf(image)}) == 1;
    }

    // Updates isDownloaded column to 'yes'
    public synchronized boolean updateIsDownloaded(String image) {
        // Synchronized like the two image-map queries, so a download pass reading
        // findAllUnDownloadedProducts and marking images here is ordered against them. The
        // exactly-one-row rule of updateHighResStatus applies.
        ContentValues values = new ContentValues();
        values.put("product_is_downloaded", "yes");
        String where = "product_image=?";
        return database.update("products",
                values, where, new String[]{String.valueOf(image)}) == 1;
    }

    /**
     * Sets the same timestamp on every row of the country. Returns true when at least one row was
     * updated.
     */
    public boolean updateTimestamp(String datetime_updated, String countryId) {
        String where = "product_country_id=?";
        ContentValues values = new ContentValues();
        values.put("timestamp", datetime_updated);
        // Unlike the other update methods, this one checks for more than zero rows, because many
        // rows of a country are expected to change together.
        return database.update("products",
                values, where, new String[]{String.valueOf(countryId)}) > 0;
    }

    /**
     * Deletes every row in the products table, whatever the country or category, and always
     * returns true.
     */
    public boolean removeAll() {
        // No WHERE clause and no transaction: the statement empties the table but keeps the table
        // itself.
        database.execSQL("delete from " + "products");
        return true;
    }

}
