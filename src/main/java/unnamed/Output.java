package unnamed;

/**
 * Marker type: adds no members beyond those it inherits from bq.
 */
public interface Output extends TextSink
{
}
