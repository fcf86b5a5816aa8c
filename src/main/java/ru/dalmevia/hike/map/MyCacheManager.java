package ru.dalmevia.hike.map;

// The tiles screen's cache manager: SynkCacheManager under a second name.
public class MyCacheManager extends SynkCacheManager {
}
