package ru.dalmevia.hike.model;

// An item of a servers list; only named as a type (CatalogFragment).
public class ServerItem {
}
