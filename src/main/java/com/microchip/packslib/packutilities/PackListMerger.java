/*
 * Merges two pack lists by pack name into a new list. Packs of the first list are rebuilt as new
 * Pack objects that hold the same release objects. A pack from the second list whose name is not
 * yet present is appended as the same object. A pack whose name is already present only adds its
 * releases with versions not among that pack's installed releases.
 */
package com.microchip.packslib.packutilities;

import com.microchip.packslib.IPackRelease;
import com.microchip.packslib.packelements.Pack;
import com.microchip.packslib.packelements.PackRelease;

import java.util.ArrayList;
import java.util.List;

public class PackListMerger {

    private PackListMerger() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Because unmatched packs are appended as is, a later pack with the same name in morePacks
     * adds its releases into that object.
     */
    public static List<Pack> mergePackLists(List<Pack> packs, List<Pack> morePacks) {
        List<Pack> mergedPacks = clonePackList(packs);

        for (Pack pack : morePacks) {
            Pack mergedPack = findPackByName(mergedPacks, pack.getName());
            if (mergedPack == null)
                mergedPacks.add(pack);
            else
                mergePackReleases(mergedPack, pack);
        }

        return mergedPacks;
    }

    private static List<Pack> clonePackList (List<Pack> packs) {
        List<Pack> clonedPackList = new ArrayList<Pack>();
        for (Pack pack : packs) {
            Pack clonedPack = clonePack(pack);
            clonedPackList.add(clonedPack);
        }
        return clonedPackList;
    }

    private static Pack clonePack(Pack pack) {
        Pack clonedPack = new Pack();
        clonedPack.setName(pack.getName());
        for (IPackRelease packRelease : pack.getListOfReleases())
            clonedPack.addRelease((PackRelease) packRelease);
        return clonedPack;
    }

    private static Pack findPackByName(List<Pack> packs, String name) {
        for (Pack pack : packs) {
            // Names are compared case-sensitively, unlike the device lookup in
            // PackContextExtractor.
            if (pack.getName().equals(name))
                return pack;
        }
        return null;
    }

    private static void mergePackReleases(Pack pack, Pack anotherPack) {
        // Both getters must return ArrayList instances for these casts to succeed. New versions
        // are checked only against installed releases.
        List<PackRelease> currentlyInstalledReleases =  (ArrayList)pack.getListOfInstalledReleases();
        List<PackRelease> newReleases = (ArrayList)anotherPack.getListOfReleases();

        for (PackRelease anotherRelease : newReleases) {
            PackRelease installedRelease = findPackReleaseByVersion(currentlyInstalledReleases, anotherRelease.getVersion());
            if (installedRelease == null)
                pack.addRelease(anotherRelease);
        }
    }

    private static PackRelease findPackReleaseByVersion(List<PackRelease> releases, String version) {
        for (PackRelease release : releases) {
            // Versions are compared as exact strings, so "1.5" and "1.5.0" count as different
            // releases.
            if (release.getVersion().equals(version))
                return release;
        }
        return null;
    }

}
