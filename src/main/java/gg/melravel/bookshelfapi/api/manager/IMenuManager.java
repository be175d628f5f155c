/*
 * Contract for menu handling that declares no methods to implement.
 */
package gg.melravel.bookshelfapi.api.manager;

public interface IMenuManager {}
