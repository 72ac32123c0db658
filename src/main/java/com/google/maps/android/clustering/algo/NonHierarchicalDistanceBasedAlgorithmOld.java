/*
 * Clusters map items by proximity. Each item is projected once to a point in the unit square and
 * stored in two places, an insertion-ordered list and a point quadtree, which change together
 * under the quadtree's lock. getClusters walks the list in insertion order. For each item it
 * searches the quadtree for neighbours inside a square whose side halves with each zoom level, and
 * it gives each neighbour to the closest seed seen so far. Items alone in their square come back
 * as their own one-item clusters. Removal is not supported, so the item set only grows until
 * clearItems.
 */
package com.google.maps.android.clustering.algo;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.geometry.Bounds;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.projection.SphericalMercatorProjection;
import com.google.maps.android.quadtree.PointQuadTree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Groups markers into a quadtree then clusters based on closest markers up to a certain distance.
 */
public class NonHierarchicalDistanceBasedAlgorithmOld<T extends ClusterItem> implements Algorithm<T> {

    /**
     * Cluster reach in tile units at 256 units per tile; getClusters turns it into world-point
     * units for the current zoom.
     */
    public static final int MAX_DISTANCE_AT_ZOOM = 100; // essentially 100 dp.

    private final Collection<QuadItem<T>> mItems = new ArrayList<QuadItem<T>>();
    /**
     * Bounds cover the 0..1 square that the unit-width projection maps every LatLng into, while
     * mItems keeps insertion order for the scan in getClusters.
     */
    private final PointQuadTree<QuadItem<T>> mQuadTree = new PointQuadTree<QuadItem<T>>(0, 1, 0, 1);
    /**
     * World width 1, so every projected point falls inside the quadtree's bounds.
     */
    private static final SphericalMercatorProjection PROJECTION = new SphericalMercatorProjection(1);

    @Override
    public void addItem(T item) {
        // The projection runs outside the lock, so the lock covers only the two writes that must
        // stay in step.
        final QuadItem<T> quadItem = new QuadItem<T>(item);
        synchronized (mQuadTree) {
            mItems.add(quadItem);
            mQuadTree.add(quadItem);
        }
    }

    @Override
    public void addItems(Collection<T> items) {
        // Each item takes the lock on its own, so a concurrent getClusters can see part of a
        // batch.
        for (T item : items) {
            addItem(item);
        }
    }

    @Override
    public void clearItems() {
        synchronized (mQuadTree) {
            mItems.clear();
            mQuadTree.clear();
        }
    }

    @Override
    public void removeItem(T item) {
        // Always throws; items only leave through clearItems.
        throw new UnsupportedOperationException("NonHierarchicalDistanceBasedAlgorithm.remove not implemented");
    }

    @Override
    public Set<? extends Cluster<T>> getClusters(double zoom) {
        // Fractional zoom is truncated, so zoom 10.9 uses the same span as zoom 10.
        final int discreteZoom = (int) zoom;

        // Example at zoom 10: 100 / 1024 / 256 ≈ 0.000381 of the world width, which is 100 of the
        // 256 units of one tile scaled to the unit square.
        final double zoomSpecificSpan = MAX_DISTANCE_AT_ZOOM / Math.pow(2, discreteZoom) / 256;

        final Set<QuadItem<T>> visitedCandidates = new HashSet<QuadItem<T>>();
        final Set<Cluster<T>> results = new HashSet<Cluster<T>>();
        // Squared distance from each assigned item to its current seed; an item alone in its
        // square gets 0, so no other seed is ever closer.
        final Map<QuadItem<T>, Double> distanceToCluster = new HashMap<QuadItem<T>, Double>();
        // Tracks which cluster holds each item, so the item can be pulled out when a closer seed
        // claims it.
        final Map<QuadItem<T>, StaticCluster<T>> itemToCluster = new HashMap<QuadItem<T>, StaticCluster<T>>();

        synchronized (mQuadTree) {

            for (QuadItem<T> candidate : mItems) {
                if (visitedCandidates.contains(candidate)) {
                    // Candidate is already part of another cluster.
                    continue;
                }

                Bounds searchBounds = createBoundsFromSpan(candidate.getPoint(), zoomSpecificSpan);
                Collection<QuadItem<T>> clusterItems;
                // The square always contains the candidate itself, so a size of 1 means it has no
                // neighbours.
                clusterItems = mQuadTree.search(searchBounds);
                if (clusterItems.size() == 1) {
                    // QuadItem is itself a one-item Cluster, so it goes into the results
                    // unwrapped.
                    results.add(candidate);
                    visitedCandidates.add(candidate);
                    distanceToCluster.put(candidate, 0D);
                    continue;
                }
                // The cluster sits at the seed's position, not at the mean of its members.
                StaticCluster<T> cluster = new StaticCluster<T>(candidate.mClusterItem.getPosition());
                results.add(cluster);

                for (QuadItem<T> clusterItem : clusterItems) {
                    Double existingDistance = distanceToCluster.get(clusterItem);
                    // Squared distance is enough for comparing, so no square root is taken.
                    double distance = distanceSquared(clusterItem.getPoint(), candidate.getPoint());
                    if (existingDistance != null) {
                        // Item already belongs to another cluster. Check if it's closer to this cluster.
                        if (existingDistance < distance) {
                            // Only a strictly smaller existing distance keeps the item where it
                            // is; on a tie it moves to the newer seed.
                            continue;
                        }
                        // Move item to the closer cluster.
                        itemToCluster.get(clusterItem).remove(clusterItem.mClusterItem);
                    }
                    distanceToCluster.put(clusterItem, distance);
                    cluster.add(clusterItem.mClusterItem);
                    itemToCluster.put(clusterItem, cluster);
                }
                // Every neighbour is marked visited, including those kept by a closer cluster, so
                // none of them later starts a cluster of its own.
                visitedCandidates.addAll(clusterItems);
            }
        }
        return results;
    }

    @Override
    public Collection<T> getItems() {
        // A fresh list is built under the lock, so callers can walk it without holding the lock.
        List<T> items = new ArrayList<T>();
        synchronized (mQuadTree) {
            for (QuadItem<T> quadItem : mItems) {
                items.add(quadItem.mClusterItem);
            }
        }
        return items;
    }

    private double distanceSquared(Point a, Point b) {
        return (a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y);
    }

    private Bounds createBoundsFromSpan(Point p, double span) {
        // Square of side span centred on p; for example span 0.2 around (0.5, 0.5) gives 0.4..0.6
        // on both axes.
        double halfSpan = span / 2;
        return new Bounds(
                p.x - halfSpan, p.x + halfSpan,
                p.y - halfSpan, p.y + halfSpan);
    }

    /**
     * Pairs one item with its projected point, so the same object can sit in the quadtree and also
     * be returned as a single-item cluster.
     */
    private static class QuadItem<T extends ClusterItem> implements PointQuadTree.Item, Cluster<T> {
        private final T mClusterItem;
        private final Point mPoint;
        private final LatLng mPosition;
        private Set<T> singletonSet;

        private QuadItem(T item) {
            mClusterItem = item;
            mPosition = item.getPosition();
            mPoint = PROJECTION.toPoint(mPosition);
            // Built once, so getItems returns the same one-element set on every call.
            singletonSet = Collections.singleton(item);
        }

        @Override
        public Point getPoint() {
            return mPoint;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        @Override
        public Set<T> getItems() {
            return singletonSet;
        }

        @Override
        public int getSize() {
            return 1;
        }
    }
}
