/* TEST1_DFP 1.9.0 */
