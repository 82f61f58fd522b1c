/*
 * A non-instantiable holder for a constant array of six pin strings. Each string is "sha256/"
 * followed by a base64 digest.
 */
package pellevan.saykit.core;

public abstract class CertificatePins {

    // SHA-256 public key pins.
    public static final String[] PINS = {"sha256/PR/Hkwkwa+0j1T4YaxEWzgapJA/dpSbrxKn6rULkAH8=", "sha256/H6NRX31bVs25CY5DNDkaEZHJ4RRegBXPqc4ypMsMuRU=", "sha256/cejW/7chlgmGZReMwFhmqmnOXk3fOiVjBSfG120A7wM=", "sha256/jl35G9CrZvNgohwTRZ/IyfSf/OgBjIWG+U4pxEMGOF8=", "sha256/Jn2scTgyZTpwMT81gWZB5tYG9zKurDifdHgshJRtjHU=", "sha256/4a6cPehI7OG6cuDZka5NDZ7FR8a60d3auda+sKfg4Ng="};
}
