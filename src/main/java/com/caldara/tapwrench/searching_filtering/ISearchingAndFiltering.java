package com.caldara.tapwrench.searching_filtering;

/**
 * Marks a screen that can search and filter its list. No members are called yet.
 */
public interface ISearchingAndFiltering {
}
