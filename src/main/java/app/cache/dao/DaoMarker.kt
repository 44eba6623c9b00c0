/*
 * Empty marker interface that declares nothing for implementers to provide.
 */
package app.cache.dao

interface DaoMarker
