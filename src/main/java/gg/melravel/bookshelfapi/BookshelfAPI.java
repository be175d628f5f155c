package gg.melravel.bookshelfapi;

/**
 * Holds the running Bookshelf instance, so other plug-ins reach its managers through getAPI().
 */
public class BookshelfAPI {
    private static IBookshelfAPI api;

    public static void initInternalApi(IBookshelfAPI api) {
        BookshelfAPI.api = api;
    }

    public static IBookshelfAPI getAPI() {
        return api;
    }
}
