package app.location

/**
 * Stores the pictures the user picks and uploads them.
 */
class ImageStorage
