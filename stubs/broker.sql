-- Stand-in for the product's spatial database: schema and sample data for the broker / data-server
-- stand-in (stubs/calnovan/broker/BrokerServer.java). Load as the database administrator:
--   mariadb -u root < stubs/broker.sql
-- The features are those of the sample shapefiles in codebase/data (points, lines, polygons), with
-- the shapefile's KEY column named KEYNO (KEY is a reserved word). _gid, _annox and _annoy are the
-- feature id and label point the layers read, as ShpDataStore gives them for a shapefile.

CREATE DATABASE IF NOT EXISTS gmx CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'gmx'@'localhost' IDENTIFIED BY 'gmx';
CREATE USER IF NOT EXISTS 'gmx'@'127.0.0.1' IDENTIFIED BY 'gmx';
GRANT ALL PRIVILEGES ON gmx.* TO 'gmx'@'localhost';
GRANT ALL PRIVILEGES ON gmx.* TO 'gmx'@'127.0.0.1';
USE gmx;

DROP TABLE IF EXISTS sample_points, sample_lines, sample_polygons, gmx_images;

CREATE TABLE sample_points (
	_gid BIGINT PRIMARY KEY,
	KEYNO BIGINT,
	NAME VARCHAR(20),
	_annox DOUBLE,
	_annoy DOUBLE,
	geom GEOMETRY NOT NULL,
	SPATIAL INDEX (geom)
);
CREATE TABLE sample_lines LIKE sample_points;
CREATE TABLE sample_polygons LIKE sample_points;

INSERT INTO sample_points VALUES
	(100, 1, 'Point A', 195000, 445000, ST_GeomFromText('POINT(195000 445000)')),
	(101, 2, 'Point B', 200000, 450000, ST_GeomFromText('POINT(200000 450000)')),
	(102, 3, 'Point C', 205000, 455000, ST_GeomFromText('POINT(205000 455000)')),
	(103, 4, 'Point D', 208000, 442000, ST_GeomFromText('POINT(208000 442000)'));

INSERT INTO sample_lines VALUES
	(100, 1, 'Line A', 199000, 449000, ST_GeomFromText('LINESTRING(191000 441000,199000 449000,209000 451000)')),
	(101, 2, 'Line B', 198000, 452000, ST_GeomFromText('LINESTRING(192000 458000,204000 446000)')),
	(102, 3, 'Line C', 197000, 455500, ST_GeomFromText('MULTILINESTRING((196000 452000,198000 459000),(201000 459000,207000 457000))'));

INSERT INTO sample_polygons VALUES
	(100, 1, 'Polygon A', 195000, 445000, ST_GeomFromText('POLYGON((193000 443000,193000 447000,197000 447000,197000 443000,193000 443000))')),
	(101, 2, 'Polygon B', 202000, 451000, ST_GeomFromText('POLYGON((201000 447000,201000 455000,209000 455000,209000 447000,201000 447000),(203000 449000,207000 449000,207000 453000,203000 453000,203000 449000))')),
	(102, 3, 'Polygon C', 194000, 455333.33, ST_GeomFromText('POLYGON((191000 453000,194000 459000,197000 454000,191000 453000))'));

-- Named symbol and pattern images (PNG) that RIA.loadImages fetches with SVC=GetImage:
-- symbol 'pin' is a 16x16 red disc, pattern 'dots' an 8x8 tile with one blue dot.
CREATE TABLE gmx_images (
	type VARCHAR(10) NOT NULL,
	name VARCHAR(50) NOT NULL,
	data BLOB NOT NULL,
	PRIMARY KEY (type, name)
);
INSERT INTO gmx_images VALUES
	('symbol', 'pin', 0x89504E470D0A1A0A0000000D49484452000000100000001008060000001FF3FF610000004C49444154785ECD8DC10D002008C49884FD47712BFD1153D080F1C1257D713D445A66A8CE13ECBA5088A06361F106DD921C8EF098E1DF000F59B6FF6F23CD06AA23742D2C46D071A15092AB5932A325C685F1D8D50000000049454E44AE426082),
	('pattern', 'dots', 0x89504E470D0A1A0A0000000D4948445200000008000000080806000000C40FBE8B0000001949444154785E6360A02F900B58F01F84D1C5E180A002DA0000362E08355A17CA8E0000000049454E44AE426082);
