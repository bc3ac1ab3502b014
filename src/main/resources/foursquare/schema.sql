-- Base de lugares do OnPlaces: só as tabelas, colunas e sequências que o FoursquareAddService usa.
CREATE EXTENSION IF NOT EXISTS postgis;

CREATE SEQUENCE seq_place;
CREATE SEQUENCE seq_opinion;
CREATE SEQUENCE seq_itemgroup;
CREATE SEQUENCE seq_item;

CREATE TABLE subcategory (
    id bigint PRIMARY KEY,
    categoryid bigint NOT NULL,
    categoryidfoursquare varchar(40)
);

CREATE TABLE place (
    id bigint PRIMARY KEY,
    name varchar(255) NOT NULL,
    latitude double precision,
    longitude double precision,
    city varchar(255),
    state varchar(255),
    creationdate timestamp,
    street varchar(255),
    ddd varchar(4),
    phonenumber varchar(20),
    geom geometry(Point, 4326),
    subcategoryid bigint REFERENCES subcategory (id),
    categoryid bigint,
    foursquareid varchar(40) UNIQUE,
    checkedfoursquare boolean,
    description text,
    menuurl varchar(255),
    facebookusername varchar(255),
    photourl varchar(255),
    checkinscount integer,
    userscount integer,
    tipscount integer,
    countlikes bigint,
    price integer,
    rating integer,
    verified boolean,
    siteurl varchar(255)
);

-- As inserções são posicionais: a ordem das colunas importa.
CREATE TABLE opinion (
    id bigint PRIMARY KEY,
    text varchar(200),
    creationdate timestamp,
    type varchar(30),
    placeid bigint REFERENCES place (id),
    creatorid bigint,
    creatorname varchar(24),
    creatorphotourl varchar(255)
);

CREATE TABLE itemgroup (
    id bigint PRIMARY KEY,
    name varchar(255),
    description text,
    type varchar(20),
    placeid bigint REFERENCES place (id)
);

CREATE TABLE item (
    id bigint PRIMARY KEY,
    itemgroupid bigint REFERENCES itemgroup (id),
    photourl varchar(255),
    link varchar(255),
    description text,
    iconurl varchar(255),
    background varchar(10),
    linkurl varchar(255),
    map boolean,
    active boolean,
    tittle text,
    specialid varchar(40)
);
